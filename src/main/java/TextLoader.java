/*
 * Reads up to count lines of a UTF-8 resource into a fixed array, splitting on line feeds and
 * dropping carriage returns, so files with either line ending give the same text.
 */
import java.io.InputStreamReader;

/**
 * Reads a text file of the resources: UTF-8, one entry per line.
 */
public final class TextLoader
{
    public String[] load(String name, int count)
    {
        String[] lines = new String[count];
        try
        {
            InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/" + name), "UTF-8");
            StringBuffer line = new StringBuffer();
            int i = 0;
            int c;
            // Stops after count lines even if text remains; slots past the file's last line stay
            // null, and so does any slot not reached before an exception.
            while (i < count && (c = reader.read()) != -1)
            {
                if (c == '\n')
                {
                    lines[i++] = line.toString();
                    line.setLength(0);
                }
                else if (c != '\r')
                    line.append((char) c);
            }
            // Keeps a last line that has no line feed after it; a file ending in a line feed
            // stores an empty string here.
            if (i < count)
                lines[i] = line.toString();
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return lines;
    }
}
