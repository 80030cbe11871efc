/**
 * An item: ids 101 to 111 are eleven consumables. kind (id - 101) is the column of the icon strip
 * and the row of the name strip. count is the units held, 1 for a new item.
 */
public final class Hero2
{
    public int id = 0;

    public int kind = 0;

    public int count = 1;

    public int maxCount = 99;

    public int price = 0;

    public int energyGain = 0;

    public int powerGain = 0;

    /**
     * 0 shows the energy row, 1 the power row, 2 both.
     */
    public int mode = 0;

    public Hero2(int id)
    {
        this.id = id;
        kind = id - 101;
        switch (id)
        {
            case 101:
                price = 10;
                energyGain = 30;
                break;
            case 102:
                price = 30;
                energyGain = 100;
                break;
            case 103:
                price = 80;
                energyGain = 250;
                break;
            case 104:
                price = 10;
                powerGain = 30;
                mode = 1;
                break;
            case 105:
                price = 30;
                powerGain = 100;
                mode = 1;
                break;
            case 106:
                price = 80;
                powerGain = 250;
                mode = 1;
                break;
            case 107:
                price = 30;
                energyGain = 50;
                powerGain = 50;
                mode = 2;
                break;
            case 108:
                price = 80;
                energyGain = 150;
                powerGain = 150;
                mode = 2;
                break;
            case 109:
                price = 150;
                energyGain = 400;
                powerGain = 400;
                mode = 2;
                break;
            case 110:
                price = 200;
                energyGain = 999;
                break;
            case 111:
                price = 200;
                powerGain = 999;
                mode = 1;
                break;
            default:
                break;
        }
    }

    public final void consume()
    {
        count--;
    }
}
