/*
 * Wraps one MIDI resource in a media Player. load builds and prefetches it, play starts it, and
 * close releases it so that a later load can rebuild it. Each method catches and prints its own
 * errors.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer
{
    public Player player = null;

    public String songPath = null;

    public boolean playing = false;

    public MidiPlayer(String path)
    {
        songPath = path;
    }

    public final void load()
    {
        try
        {
            // A second load does nothing while a player already exists.
            if (player != null)
                return;
            System.out.println("song:" + songPath);
            player = Manager.createPlayer(getClass().getResourceAsStream(songPath), "audio/midi");
            player.realize();
            // A loop count of -1 repeats playback indefinitely.
            player.setLoopCount(-1);
            player.prefetch();
            return;
        }
        catch (Exception e)
        {
            System.out.println("load music error!");
        }
        return;
    }

    public final void close()
    {
        try
        {
            if (player != null)
            {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                playing = false;
                System.gc();
            }
            return;
        }
        catch (Exception e)
        {
            System.out.println("close music error!");
        }
        return;
    }

    public final void play()
    {
        try
        {
            // The playing flag stops repeated calls from restarting playback; close clears it.
            if (!playing)
            {
                player.start();
                playing = true;
            }
            return;
        }
        catch (Exception ex)
        {
            System.out.println("play error" + ex);
        }
        return;
    }
}
