/**
 * Describes one enemy. The constructor stores the type as a byte in kind, then picks the sprite
 * files and the hp, damage, gold and size for types 0x64 through 0x6a, with every sprite set to
 * loop. Any other type leaves the sprite null and the stats at zero, so setPosition would fail on
 * it. After the stats are set, a random roll above 50 gives the enemy a drop item whose id is 100
 * plus randomInRange(1, 11). setPosition keeps posX, posY and the sprite's position in step.
 */
public final class Enemy
{
    public byte kind = 0;

    public int posX = 0;

    public int posY = 0;

    public int hp = 0;

    public int width = 0;

    public int height = 0;

    public int gold = 0;

    public int damage = 0;

    public boolean dead = false;

    public Sprite sprite = null;

    public Hero2 drop = null;

    public Enemy(GameCanvas game, int type)
    {

        switch (kind = (byte) type)
        {

            case 0x64:
                sprite = new Sprite("/enemy/enemy100.sprite", "/enemy/enemy100.png");
                sprite.setLooping(true);
                hp = 30;
                damage = 10;
                gold = 10;
                width = 12;
                height = 34;
                break;

            case 0x65:
                sprite = new Sprite("/enemy/enemy101.sprite", "/enemy/enemy101.png");
                sprite.setLooping(true);
                hp = 60;
                damage = 30;
                gold = 50;
                width = 30;
                height = 53;
                break;

            case 0x66:
                sprite = new Sprite("/enemy/enemy102.sprite", "/enemy/enemy102.png");
                sprite.setLooping(true);
                hp = 90;
                damage = 35;
                gold = 20;
                width = 19;
                height = 26;
                break;

            case 0x67:
                sprite = new Sprite("/enemy/enemy103.sprite", "/enemy/enemy103.png");
                sprite.setLooping(true);
                hp = 240;
                damage = 40;
                gold = 200;
                width = 42;
                height = 32;
                break;

            case 0x68:
                sprite = new Sprite("/enemy/enemy104.sprite", "/enemy/enemy104.png");
                sprite.setLooping(true);
                hp = 360;
                damage = 50;
                gold = 300;
                width = 20;
                height = 38;
                break;

            case 0x69:
                sprite = new Sprite("/enemy/enemy105.sprite", "/enemy/enemy105.png");
                sprite.setLooping(true);
                hp = 280;
                damage = 40;
                gold = 30;
                width = 40;
                height = 52;
                break;

            case 0x6a:
                sprite = new Sprite("/enemy/enemy106.sprite", "/enemy/enemy106.png");
                sprite.setLooping(true);
                hp = 720;
                damage = 10;
                gold = 999;
                width = 50;
                height = 50;
                break;

            default:
                break;
        }

        if (RandomUtil.randomInRange(0, 100) > 50)
            drop = new Hero2(RandomUtil.randomInRange(1, 11) + 100);
    }

    public final void setPosition(int x , int y )
    {
        posX = x ;
        posY = y ;
        sprite.setPosition(posX, posY);
        return;
    }
}
