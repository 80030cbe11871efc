/*
 * Keeps the current map for the game: it loads a map's tile data, images and sprite list by map
 * id, draws the visible tiles, then draws the hero, buildings and NPCs in the sequence of their
 * screen y values as sorted by RandomUtil.sort. setupStage takes an entry-point number, loads the
 * matching map through loadMap, places the hero and swaps the music track. During play, isSolidAt
 * and onTileTouched turn a pixel point into a tile cell and react to that tile's flag bits. They
 * begin dialogs, open chests, or set pendingEntry and hand control to the scene manager. The
 * fields tileIndex, col and row are shared scratch state, so the call made before onTileTouched
 * decides which tile's flags it tests.
 */
import javax.microedition.lcdui.Graphics;

public final class MapScene {
    /**
     * One lazily built player per map id, indexed by mapId; playMusic fills a slot and
     * releaseMusic closes and clears it.
     */
    private MidiPlayer[] musicTracks = null;
    private GameCanvas game = null;
    public MapLoader tileMap = null;
    /**
     * Id of the map last passed to loadMap; the ids it handles are 0 to 5. Being static, it is
     * shared by all instances, and it indexes musicTracks and picks the branch in
     * resolveBuildingKind, render and onTileTouched.
     */
    public static int mapId = 0;
    /**
     * Written only by the map exits in onTileTouched, with values 0 to 9; no method in this class
     * reads it back.
     */
    public static int pendingEntry = 0;
    /**
     * Width in tiles of the current tileset image (10, 8 or 6, set by loadMap). drawTiles splits a
     * tile number into tileset column index % tilesPerRow and row index / tilesPerRow, so a value
     * that does not match the image shifts every tile picked from it.
     */
    public int tilesPerRow = 0;//每行图块数
    /**
     * Visible tile range set by updateViewport each frame. The end values are exclusive in
     * drawTiles and drawOverlayTiles, while queueBuildings and queueNpcs widen some of these
     * bounds by one.
     */
    private int firstRow = 0;//首行
    private int endRow = 0;//末行
    private int firstCol = 0;//首列
    private int endCol = 0;//末列
    /**
     * Scratch fields, not lasting state: drawTiles, drawOverlayTiles, isSolidAt and onTileTouched
     * each overwrite them, so any value held is only the last writer's.
     */
    private int tileIndex = 0;//图块索引
    private int col = 0;//列
    private int row = 0;//行


    /**
     * Per-frame draw list; its arrays are sized by createEntries from the counts of the map just
     * loaded.
     */
    public SpriteEntries objects = null;

    /**
     * Draws NPC sprites; it is built on tileMap and used only for entries of type 2.
     */
    public ImageDrawer characters = null;


    /**
     * One flag per chest, eight slots: map 2 uses 0 and 1, map 3 uses 2 and 3, map 4 uses 4, map 5
     * uses 5 to 7. A slot is set when its chest opens and no method here clears it again, so the
     * flags outlast map changes.
     */
    public boolean[] eventFlags = null;


    /**
     * The loader is built first because ImageDrawer is given it. objects has no entries until
     * loadMap calls createEntries, so rendering before the first map load would index a null array
     * whenever the hero is shown.
     */
    public MapScene(GameCanvas canvas) {
        this.game = canvas;
        this.tileMap = new MapLoader(this);
        this.characters = new ImageDrawer(this.tileMap);
        this.eventFlags = new boolean[8];
        System.out.println("************");
        for (int i = 0; i < 8; i++) {

            this.eventFlags[i] = false;
        }
        this.objects = new SpriteEntries();
        // Six slots, one for each map id that loadMap handles.
        musicTracks = new MidiPlayer[6];
    }

    /**
     * Collects one frame's draw requests (hero, visible buildings, visible NPCs) in
     * entries[0..index) and draws them in sorted order. The SpriteEntry objects are reused every
     * frame; only their fields change.
     */
    public class SpriteEntries {
        public SpriteEntry[] entries;
        public int index;
        /**
         * Scratch copy of the entries' order values, the same length as entries, sorted each frame
         * to decide the draw sequence.
         */
        private int[] order;


        SpriteEntries() {
            this.index = 0;
            this.entries = null;
            this.order = null;
        }

        /**
         * Must run after tileMap.load and after any npcCount change, since the arrays are sized
         * from those counts. Example: 40 buildings and 3 NPCs give 44 slots, the extra one for the
         * hero. All entries are allocated here, so renderEntries creates no objects per frame.
         */
        public final void createEntries() {
            this.entries = new SpriteEntry[((MapScene.this.tileMap.buildingCount + MapScene.this.tileMap.npcCount) + 1)];
            this.order = new int[this.entries.length];
            int i = 0;
            while (i < this.entries.length) {
                this.entries[i] = new SpriteEntry();
                i++;
            }
            System.out.println("联合管理:" + this.entries.length);
            // The new map's list starts empty.
            resetIndex();
        }

        private void resetIndex() {
            this.index = 0;
        }

        /**
         * Fills the next slot and advances index. There is no bounds check; one frame adds at most
         * the hero, buildingCount buildings and npcCount NPCs, which is exactly the array length,
         * so these counts must not grow after createEntries.
         */
        public final void addEntry(final int type, final int image, final int x, final int y) {
            this.entries[this.index].set(type, image, x, y);
            this.index++;

        }

        /**
         * Rebuilds the list on every call: index returns to 0, then the hero, buildings and NPCs
         * are queued in that order, and the entries are drawn in the sequence of the sorted order
         * array.
         */
        public final void renderEntries(final Graphics graphics) {
            resetIndex();
            // The hero's screen position is its world position minus the camera, so its order
            // value compares directly with the building and NPC entries, which subtract the same
            // camera offset.
            if (!MapScene.this.game.world.dialog.heroHidden) {
                MapScene.this.objects.addEntry(0, 0, MapScene.this.game.world.hero.posX - GameConfig.cameraX, MapScene.this.game.world.hero.posY - GameConfig.cameraY);
            }
            MapScene.this.queueBuildings();
            MapScene.this.queueNpcs();
            // Only the first index slots are refreshed. Slots past index keep values from earlier
            // frames and are sorted along with the rest, but they cannot cause a double draw,
            // because an entry is matched only while its drawn flag is false.
            for (int i = 0; i < this.index; i++) {
                this.order[i] = this.entries[i].order;
            }
            RandomUtil.sort(this.order, true);
            // For each sorted value, every not-yet-drawn entry with that value is drawn. Entries
            // sharing a y value are drawn in list order (hero, then buildings, then NPCs), and the
            // drawn flag keeps each one to a single draw even when its value appears several
            // times. The cost is order.length times index comparisons per frame.
            for (int j = 0; j < this.order.length; j++) {
                for (int k = 0; k < this.index; k++) {
                    if (!this.entries[k].drawn && this.order[j] == this.entries[k].order) {
                        this.entries[k].drawn = true;
                        dispatchEntry(graphics, this.entries[k].type, this.entries[k].image, this.entries[k].x, this.entries[k].order);
                    }
                }
            }
        }

        // type 0: player, 1: building sprite, 2: npc
        private void dispatchEntry(final Graphics graphics, final int type, final int image, final int x, final int y) {
            // image is the image index, x the screen x and y the baseline y taken from the entry's
            // order.
            switch (type) {
                case 0:
                    // The hero draws itself from its own fields. The entry's x and y only fix
                    // where this falls among the other sprites.
                    MapScene.this.game.world.hero.render(graphics);
                    return;
                case 1:
                    MapScene.this.drawBuilding(graphics, image, x, y);
                    return;
                case 2:
                    MapScene.this.characters.drawNpc(graphics, image, x, y);
                default:
                    return;
            }
        }
    }

    /**
     * One draw request. type picks the drawer, image the image index, x the screen x, and
     * order the screen y, which also sets the draw order.
     */
    public static class SpriteEntry {
        /**
         * image and type are stored as bytes, so set keeps only the low 8 bits and an image id
         * above 127 would come back negative.
         */
        public byte image = 0;
        public boolean drawn = false;
        public int order = 0;
        public int x = 0;
        public byte type = 0;

        public final void set(final int type, final int image, final int x, final int y) {
            this.type = (byte) type;
            this.image = (byte) image;
            this.x = x;
            this.order = y;
            // Clearing drawn here is what lets renderEntries draw the reused entry again in the
            // next frame.
            this.drawn = false;
        }
    }

    /**
     * entry is an entry point, not a map id. Cases 5 to 9 all load map 0 and differ only in facing
     * and spawn pixel position. setProgress is called between steps.
     */
    public final void setupStage(final int entry) {
        // mapId still holds the map being left, because loadMap has not run yet, so this closes
        // the old map's track. If entry matches no case, no map loads, and the same track is
        // released here and played again at the end.
        if (GameCanvas.musicOn) {
            releaseMusic(mapId);
        }
        // loadMap, called inside each case, reports 310, 320 and 330 between this call and the 340
        // that follows it.
        this.game.sceneManager.setProgress(305);
        // Entry to map: 0 loads map 3, 1 map 2, 2 map 5, 3 map 4, 4 and 10 map 1. In order, each
        // case loads the map, sets the facing, stops movement, puts the hero at a pixel position
        // and prepares the dialog for the current stage.
        switch (entry) {
            case 0:
                loadMap(3);
                this.game.sceneManager.setProgress(340);
                this.game.world.hero.setDirection(DialogScene.Actor.UP);
                this.game.sceneManager.setProgress(350);
                this.game.world.hero.stopMove();
                this.game.sceneManager.setProgress(360);
                this.game.world.hero.moveTo(92, 292);
                this.game.sceneManager.setProgress(370);
                this.game.world.dialog.prepare(this.game.world.stage);
                this.game.sceneManager.setProgress(380);
                // Cases 0, 2 and 6 start a script here, each for one stage value only (3, 8 and 0
                // respectively).
                if (this.game.world.stage == 3) {
                    this.game.world.dialog.startScript();
                }
                this.game.sceneManager.setProgress(390);
                break;
            case 1:
                loadMap(2);
                this.game.sceneManager.setProgress(340);
                this.game.world.hero.setDirection(DialogScene.Actor.LEFT);
                this.game.sceneManager.setProgress(350);
                this.game.world.hero.stopMove();
                this.game.sceneManager.setProgress(360);
                this.game.world.hero.moveTo(292, 220);
                this.game.sceneManager.setProgress(370);
                this.game.world.dialog.prepare(this.game.world.stage);
                this.game.sceneManager.setProgress(380);
                break;
            case 2:
                loadMap(5);
                this.game.sceneManager.setProgress(340);
                this.game.world.hero.setDirection(DialogScene.Actor.DOWN);
                this.game.sceneManager.setProgress(350);
                this.game.world.hero.stopMove();
                this.game.sceneManager.setProgress(360);
                this.game.world.hero.moveTo(152, 28);
                this.game.sceneManager.setProgress(370);
                this.game.world.dialog.prepare(this.game.world.stage);
                this.game.sceneManager.setProgress(380);
                if (this.game.world.stage == 8) {
                    this.game.world.dialog.startScript();
                }
                this.game.sceneManager.setProgress(390);
                break;
            case 3:
                loadMap(4);
                this.game.sceneManager.setProgress(340);
                this.game.world.hero.setDirection(DialogScene.Actor.RIGHT);
                this.game.sceneManager.setProgress(350);
                this.game.world.hero.stopMove();
                this.game.sceneManager.setProgress(360);
                this.game.world.hero.moveTo(24, 188);
                this.game.sceneManager.setProgress(370);
                this.game.world.dialog.prepare(this.game.world.stage);
                this.game.sceneManager.setProgress(380);
                break;
            case 4:
                loadMap(1);
                this.game.sceneManager.setProgress(340);
                this.game.world.hero.setDirection(DialogScene.Actor.UP);
                this.game.sceneManager.setProgress(350);
                this.game.world.hero.stopMove();
                this.game.sceneManager.setProgress(360);
                this.game.world.hero.moveTo(52, 300);
                this.game.sceneManager.setProgress(370);
                this.game.world.dialog.prepare(this.game.world.stage);
                this.game.sceneManager.setProgress(380);
                break;
            case 5:
                loadMap(0);
                this.game.sceneManager.setProgress(340);
                this.game.world.hero.setDirection(DialogScene.Actor.DOWN);
                this.game.sceneManager.setProgress(350);
                this.game.world.hero.stopMove();
                this.game.sceneManager.setProgress(360);
                this.game.world.hero.moveTo(260, 32);
                this.game.sceneManager.setProgress(370);
                this.game.world.dialog.prepare(this.game.world.stage);
                this.game.sceneManager.setProgress(380);
                break;
            case 6:
                loadMap(0);
                this.game.sceneManager.setProgress(340);
                this.game.world.hero.setDirection(DialogScene.Actor.RIGHT);
                this.game.sceneManager.setProgress(350);
                this.game.world.hero.stopMove();
                this.game.sceneManager.setProgress(360);
                this.game.world.hero.moveTo(20, 184);
                this.game.sceneManager.setProgress(370);
                this.game.world.dialog.prepare(this.game.world.stage);
                this.game.sceneManager.setProgress(380);
                if (this.game.world.stage == 0) {
                    this.game.world.dialog.startScript();
                }
                this.game.sceneManager.setProgress(390);
                break;
            case 7:
                loadMap(0);
                this.game.sceneManager.setProgress(340);
                this.game.world.hero.setDirection(DialogScene.Actor.DOWN);
                this.game.sceneManager.setProgress(350);
                this.game.world.hero.stopMove();
                this.game.sceneManager.setProgress(360);
                this.game.world.hero.moveTo(112, 28);
                this.game.sceneManager.setProgress(370);
                this.game.world.dialog.prepare(this.game.world.stage);
                this.game.sceneManager.setProgress(380);
                break;
            case 8:
                loadMap(0);
                this.game.sceneManager.setProgress(340);
                this.game.world.hero.setDirection(DialogScene.Actor.LEFT);
                this.game.sceneManager.setProgress(350);
                this.game.world.hero.stopMove();
                this.game.sceneManager.setProgress(360);
                this.game.world.hero.moveTo(292, 120);
                this.game.sceneManager.setProgress(370);
                this.game.world.dialog.prepare(this.game.world.stage);
                this.game.sceneManager.setProgress(380);
                break;
            case 9:
                loadMap(0);
                this.game.sceneManager.setProgress(340);
                this.game.world.hero.setDirection(DialogScene.Actor.UP);
                this.game.sceneManager.setProgress(350);
                this.game.world.hero.stopMove();
                this.game.sceneManager.setProgress(360);
                this.game.world.hero.moveTo(200, 264);
                this.game.sceneManager.setProgress(370);
                this.game.world.dialog.prepare(this.game.world.stage);
                this.game.sceneManager.setProgress(380);
                break;
            // No exit in onTileTouched sets entry 10. It places the hero inside map 1 at (44, 84),
            // always starts the dialog script, and reports fewer progress steps than the other
            // cases.
            case 10:
                loadMap(1);
                this.game.sceneManager.setProgress(340);
                this.game.world.hero.setDirection(DialogScene.Actor.UP);
                this.game.world.hero.stopMove();
                this.game.world.hero.moveTo(44, 84);
                this.game.sceneManager.setProgress(350);
                this.game.world.dialog.prepare(this.game.world.stage);
                this.game.sceneManager.setProgress(360);
                this.game.world.dialog.startScript();
                break;
        }
        // mapId now holds the newly loaded map, so this plays its track; playMusic then blocks for
        // a second.
        if (GameCanvas.musicOn) {
            playMusic(mapId);
        }
        this.game.sceneManager.setProgress(335);
    }

    /**
     * Sets mapId first, then the tileset width and the data and image files for the id, then loads
     * the images and rebuilds the draw list. An id outside 0 to 5 still becomes mapId, and
     * loadImages and createEntries still run on whatever the loader already holds.
     */
    public final void loadMap(final int id) {
        mapId = id;
        switch (mapId) {
            case 0:
                this.tilesPerRow = 10;
                this.tileMap.load("/map/village/village.dat", "/map/village/village.mdb");
                break;
            case 1:
                this.tilesPerRow = 10;
                this.tileMap.load("/map/hill/hill.dat", "/map/hill/hill.mdb");
                break;
            case 2:
                this.tilesPerRow = 10;
                this.tileMap.load("/map/mountain/mountain.dat", "/map/mountain/mountain.mdb");
                // From a given stage on, the NPC count in game.world.map's loader is forced to 0.
                // When that is this scene, createEntries below sizes no NPC slots and queueNpcs
                // queues none. The limits match onTileTouched: map 2 starts its boss script only
                // at stage 1 and hides NPCs from 2, map 3 scripts below 5 and hides from 5, map 4
                // scripts below 7 and hides from 7.
                if (this.game.world.stage >= 2) {
                    this.game.world.map.tileMap.npcCount = 0;
                    break;
                }
                break;
            case 3:
                this.tilesPerRow = 8;
                this.tileMap.load("/map/hole/hole.dat", "/map/hole/hole.mdb");
                if (this.game.world.stage >= 5) {
                    this.game.world.map.tileMap.npcCount = 0;
                    break;
                }
                break;
            case 4:
                this.tilesPerRow = 8;
                this.tileMap.load("/map/ghost/ghost.dat", "/map/ghost/ghost.mdb");
                if (this.game.world.stage >= 7) {
                    this.game.world.map.tileMap.npcCount = 0;
                    break;
                }
                break;
            case 5:
                this.tilesPerRow = 6;
                this.tileMap.load("/map/palace/palace.dat", "/map/palace/palace.mdb");
                break;
        }
        // loadImages follows load because it works on the map just read. createEntries comes last
        // because it sizes from the building and NPC counts, including any count zeroed above.
        this.game.sceneManager.setProgress(310);
        this.tileMap.loadImages();
        this.game.sceneManager.setProgress(320);
        this.objects.createEntries();
        this.game.sceneManager.setProgress(330);
    }

    /**
     * Returns the replacement image id for a building once its chest flag is set, or -1 to keep
     * the current one. The pairs match what onTileTouched writes. On map 2, buildings 12 and 37
     * change from 8 to 9. On map 3, buildings 0 and 1 change from 1 to 2, and on map 4 building 0
     * does the same. On map 5, buildings 9, 8 and 16 change from 4 to 5.
     */
    public final short resolveBuildingKind(final int building, final short kind) {
        // opened starts true and is cleared unless kind is 8 and one flag-and-building pair holds.
        // Example: kind 8, building 37, eventFlags[1] set: the first negated pair test is true and
        // the second false, so their AND is false, opened stays true and 9 is returned.
        boolean opened = true;
        switch (mapId) {
            case 2:
                if (kind != 8 || ((!this.eventFlags[0] || building != 12) && (!this.eventFlags[1] || building != 37))) {
                    opened = false;
                }
                if (opened) {
                    return 9;
                }
                return -1;
            case 3:
                if (kind == 1) {
                    if (this.eventFlags[2] && building == 0) {
                        return 2;
                    }
                    if (this.eventFlags[3] && building == 1) {
                        return 2;
                    }
                }
                return -1;
            case 4:
                if (kind == 1 && this.eventFlags[4] && building == 0) {
                    return 2;
                }
                return -1;
            case 5:
                // This case has no return of its own, so a kind 4 with no matching flag, or any
                // other kind, falls into default and returns -1.
                if (kind == 4) {
                    if (this.eventFlags[5] && building == 9) {
                        return 5;
                    }
                    if (this.eventFlags[6] && building == 8) {
                        return 5;
                    }
                    if (this.eventFlags[7] && building == 16) {
                        return 5;
                    }
                }
            default:
                return -1;
        }
    }

    /**
     * Map size in pixels is the tile count times the tile size. Example: 20 columns of 16-pixel
     * tiles give 320.
     */
    public final int getPixelWidth() {
        return this.tileMap.width * this.tileMap.tileWidth;
    }

    public final int getPixelHeight() {
        return this.tileMap.height * this.tileMap.tileHeight;
    }

    /**
     * updateViewport must run first, because drawTiles, queueBuildings, queueNpcs and
     * drawOverlayTiles all read the bounds it sets. Sprites come after the tiles so that they
     * cover them.
     */
    public final void render(final Graphics graphics) {
        updateViewport();
        drawTiles(graphics);
        this.objects.renderEntries(graphics);
        // On map 5 only, tiles whose flags include bit 64 are drawn a second time, over the
        // sprites, so sprites pass behind them.
        if (mapId == 5) {
            drawOverlayTiles(graphics);
        }
    }

    private void updateViewport() {
        // Each start is the camera offset divided by the tile size. Each end adds the number of
        // tiles in a 220 or 176 pixel span plus 2 for partial tiles at the edges. Example: cameraY
        // 100 with 16-pixel tiles gives firstRow 6 and endRow 6 + 2 + 13 = 21, before the caps
        // below.
        this.firstRow = GameConfig.cameraY / this.tileMap.tileWidth;
        this.endRow = (this.firstRow + 2) + (220 / this.tileMap.tileWidth);
        this.firstCol = GameConfig.cameraX / this.tileMap.tileHeight;
        this.endCol = (this.firstCol + 2) + (176 / this.tileMap.tileHeight);
        // Negative starts are raised to 0, and the ends are capped by the loader's width and
        // height.
        if (this.firstRow < 0) {
            this.firstRow = 0;
        }
        if (this.endRow > this.tileMap.width) {
            this.endRow = this.tileMap.width;
        }
        if (this.firstCol < 0) {
            this.firstCol = 0;
        }
        if (this.endCol > this.tileMap.height) {
            this.endCol = this.tileMap.height;
        }
    }

    /**
     * Draws each visible cell by clipping to that cell and drawing the whole tileset image shifted
     * so that only the wanted tile lands inside the clip.
     */
    private void drawTiles(final Graphics graphics) {
        for (int tileRow = this.firstRow; tileRow < this.endRow; tileRow++) {
            for (int tileCol = this.firstCol; tileCol < this.endCol; tileCol++) {
                // The tileIndex array stores tile numbers in row-major order, width entries per
                // row.
                this.tileIndex = this.tileMap.tileIndex[(this.tileMap.width * tileRow) + tileCol];
                this.col = (this.tileMap.tileWidth * tileCol) - GameConfig.cameraX;
                this.row = (this.tileMap.tileHeight * tileRow) - GameConfig.cameraY;
                graphics.setClip(this.col, this.row, this.tileMap.tileWidth, this.tileMap.tileHeight);
                // Example: with tilesPerRow 10, tile number 23 is tileset column 3, row 2, so the
                // image is drawn 3 tile widths left of and 2 tile heights above the cell. MIDP
                // treats anchor 0 as TOP|LEFT.
                graphics.drawImage(this.tileMap.mapImage, this.col - (this.tileMap.tileWidth * (this.tileIndex % this.tilesPerRow)), this.row - (this.tileMap.tileHeight * (this.tileIndex / this.tilesPerRow)), 0);
            }
        }
    }

    /**
     * Walks the same cells and blits the same way as drawTiles, but only for tiles with bit 64
     * set. blockIds is indexed by tile number, not by map cell, so every cell that uses a given
     * tile shares its flags; the same holds for bits 8, 16, 32 and 128 used elsewhere.
     */
    private void drawOverlayTiles(final Graphics graphics) {
        for (int tileRow = this.firstRow; tileRow < this.endRow; tileRow++) {
            for (int tileCol = this.firstCol; tileCol < this.endCol; tileCol++) {
                this.tileIndex = this.tileMap.tileIndex[(this.tileMap.width * tileRow) + tileCol];
                if ((this.tileMap.blockIds[this.tileIndex] & 64) == 64) {
                    this.col = (this.tileMap.tileWidth * tileCol) - GameConfig.cameraX;
                    this.row = (this.tileMap.tileHeight * tileRow) - GameConfig.cameraY;
                    graphics.setClip(this.col, this.row, this.tileMap.tileWidth, this.tileMap.tileHeight);
                    graphics.drawImage(this.tileMap.mapImage, this.col - (this.tileMap.tileWidth * (this.tileIndex % this.tilesPerRow)), this.row - (this.tileMap.tileHeight * (this.tileIndex / this.tilesPerRow)), 0);
                }
            }
        }
    }

    /**
     * The anchor is BOTTOM|LEFT, so (x, y) is the image's bottom-left corner. The clip covers
     * exactly the image box above that point.
     */
    private void drawBuilding(final Graphics graphics, final int kind, final int x, final int y) {
        // The image comes from buildingData[i][0], which opening a chest rewrites, so the changed
        // image shows from the next frame.
        graphics.setClip(x, y - this.tileMap.buildingImages[kind].getHeight(), this.tileMap.buildingImages[kind].getWidth(), this.tileMap.buildingImages[kind].getHeight());
        graphics.drawImage(this.tileMap.buildingImages[kind], x, y, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Queues every building whose box overlaps the visible tile range, widened by one tile.
     * buildingData[i] holds the image id, the pixel x and the bottom y; buildingCoords[i] holds
     * the tile column and row.
     */
    public final void queueBuildings() {
        for (int i = 0; i < this.tileMap.buildingCount; i++) {
            // Four tests. The tile holding the right edge (x plus image width) is at least
            // firstCol. The column is at most endCol. The row is at least firstRow. The tile
            // holding the top edge (y minus image height) lies before endRow.
            if (((this.tileMap.buildingImages[this.tileMap.buildingData[i][0]].getWidth() + this.tileMap.buildingData[i][1]) / this.tileMap.tileWidth) > this.firstCol - 1 && this.tileMap.buildingCoords[i][0] < this.endCol + 1 && this.tileMap.buildingCoords[i][1] > this.firstRow - 1 && ((this.tileMap.buildingData[i][2] - this.tileMap.buildingImages[this.tileMap.buildingData[i][0]].getHeight()) / this.tileMap.tileHeight) < this.endRow) {
                // Screen x is moved 2 pixels left and the bottom 5 pixels up. The shifted bottom
                // is also the order value, so the same shift applies to the draw order against the
                // hero.
                objects.addEntry(1, this.tileMap.buildingData[i][0], (this.tileMap.buildingData[i][1] - GameConfig.cameraX) - 2, ((this.tileMap.buildingData[i][2] - 5) - GameConfig.cameraY));
            }
        }
    }

    /**
     * Queues NPCs whose tile column lies in firstCol to endCol - 1 and whose tile row lies in
     * firstRow to endRow. npcData[i] holds the image id, pixel x and y; y is raised 5 pixels as
     * for buildings, but x is not shifted.
     */
    public final void queueNpcs() {
        for (int i = 0; i < this.tileMap.npcCount; i++) {
            if (this.tileMap.npcCoords[i][0] > this.firstCol - 1 && this.tileMap.npcCoords[i][0] < this.endCol && this.tileMap.npcCoords[i][1] > this.firstRow - 1 && this.tileMap.npcCoords[i][1] < this.endRow + 1) {
                objects.addEntry(2, this.tileMap.npcData[i][0], this.tileMap.npcData[i][1] - GameConfig.cameraX, (this.tileMap.npcData[i][2] - 5) - GameConfig.cameraY);
            }
        }
    }

    /**
     * True when the tile under pixel point (x, y) has bit 128 set in blockIds. Nothing checks the
     * range. Callers must pass points inside the map, because a column past the width reads a tile
     * from the next row.
     */
    public final boolean isSolidAt(final int x, final int y) {
        // Java division truncates toward zero, so with 16-pixel tiles an x from -15 to -1 still
        // gives column 0. Example: 16 by 16 tiles and point (40, 70) give column 2, row 4, cell 4
        // * width + 2.
        this.col = x / this.tileMap.tileWidth;
        this.row = y / this.tileMap.tileHeight;
        this.tileIndex = this.tileMap.tileIndex[(this.row * this.tileMap.width) + this.col];
        return (this.tileMap.blockIds[this.tileIndex] & 128) == 128;
    }

    /**
     * Converts a pixel point to a tile col/row and fires the dialogs, events, chests and exits for
     * that tile on the current map. The blockIds tests use the tileIndex field as last stored by
     * isSolidAt or a draw pass; the tile at (x, y) is not looked up here. Check the same point
     * with isSolidAt first. Every exit returns, so nothing after it runs on that call.
     */
    public final void onTileTouched(final int x, final int y) {
        // Each map case tests, in order, NPC cells (bit 16), sign cells (bit 32), chest cells (bit
        // 8) and exit cells. The bits come from the shared tileIndex, while the cell coordinates
        // decide which event runs. Exit cells, blocking cells and the stage-0 block on map 2 are
        // matched by coordinates alone.
        this.col = x / this.tileMap.tileWidth;
        this.row = y / this.tileMap.tileHeight;
        switch (mapId) {
            case 0:
                // Map 0: several cell groups lead to the same NPC dialog mode (5, 2, 3 or 4). The
                // println calls only log to the console.
                if ((this.tileMap.blockIds[this.tileIndex] & 16) == 16) {
                    if (this.col == 3 && (this.row == 6 || this.row == 8)) {
                        System.out.println("小孩对话");
                        this.game.world.dialog.beginMode(5);
                    } else if (this.row == 7 && this.col == 2) {
                        System.out.println("小孩对话");
                        this.game.world.dialog.beginMode(5);
                    } else if (this.row == 4 && (this.col == 1 || this.col == 2)) {
                        System.out.println("老头对话");
                        this.game.world.dialog.beginMode(2);
                    } else if (this.row == 3 && (this.col == 0 || this.col == 3)) {
                        System.out.println("老头对话");
                        this.game.world.dialog.beginMode(2);
                    } else if (this.row == 13 && (this.col == 15 || this.col == 16)) {
                        System.out.println("女孩对话");
                        this.game.world.dialog.beginMode(3);
                    } else if (this.row == 12 && (this.col == 14 || this.col == 17)) {
                        System.out.println("女孩对话");
                        this.game.world.dialog.beginMode(3);
                    } else if (this.row == 11 && (this.col == 15 || this.col == 16)) {
                        System.out.println("女孩对话");
                        this.game.world.dialog.beginMode(3);
                    } else if (this.row == 16 && (this.col == 3 || this.col == 4)) {
                        System.out.println("商人对话");
                        this.game.world.dialog.beginMode(4);
                    } else if (this.row == 15 && this.col == 2) {
                        System.out.println("商人对话");
                        this.game.world.dialog.beginMode(4);
                    }
                }
                // Sign cells begin message modes 7, 8, 22, 9 or 10, one mode per group of cells.
                if ((this.tileMap.blockIds[this.tileIndex] & 32) == 32) {
                    if (this.row == 9 && (this.col == 0 || this.col == 2)) {
                        System.out.println("然庭村:向西去往飘渺山");
                        this.game.world.dialog.beginMode(7);
                    } else if (this.col == 1 && (this.row == 8 || this.row == 10)) {
                        System.out.println("然庭村:向西去往飘渺山");
                        this.game.world.dialog.beginMode(7);
                    } else if (this.col == 5 && (this.row == 1 || this.row == 3)) {
                        System.out.println("然庭村:向北去往山洞");
                        this.game.world.dialog.beginMode(8);
                    } else if (this.row == 2 && this.col == 6) {
                        System.out.println("然庭村:向北去往山洞");
                        this.game.world.dialog.beginMode(8);
                    } else if (this.row == 2 && (this.col == 16 || this.col == 18)) {
                        System.out.println("然庭村:去往灵隐山庄");
                        this.game.world.dialog.beginMode(22);
                    } else if (this.row == 1 && this.col == 17) {
                        System.out.println("然庭村:去往灵隐山庄");
                        this.game.world.dialog.beginMode(22);
                    } else if (this.col == 18 && (this.row == 6 || this.row == 4)) {
                        System.out.println("然庭村:向东去往冥幽洞");
                        this.game.world.dialog.beginMode(9);
                    } else if (this.row == 5 && this.col == 19) {
                        System.out.println("然庭村:向东去往冥幽洞");
                        this.game.world.dialog.beginMode(9);
                    } else if (this.row == 15 && (this.col == 15 || this.col == 17)) {
                        System.out.println("然庭村:向南去往秦王宫");
                        this.game.world.dialog.beginMode(10);
                    } else if (this.col == 16 && (this.row == 14 || this.row == 16)) {
                        System.out.println("然庭村:向南去往秦王宫");
                        this.game.world.dialog.beginMode(10);
                    }
                }
                // Map 0 exits. Four are gated by stage, and below the gate the exit begins a
                // blocking message and returns without switching. Row 0 columns 6 to 7 need stage
                // 3 (mode 18). Column 0 rows 11 to 12 need stage 1 (mode 17). Row 19 columns 11 to
                // 13 need stage 8 (mode 20). Column 19 row 7 needs stage 6 (mode 19). Row 0
                // columns 16 to 17 have no gate.
                if (this.row == 0 && (this.col == 6 || this.col == 7)) {
                    if (this.game.world.stage < 3) {
                        System.out.println("山洞阻挡");
                        this.game.world.dialog.beginMode(18);
                        return;
                    }
                    System.out.println("山洞切屏");
                    // Every exit takes the same steps: reset the scene manager, reset its offset,
                    // make it the current scene, set nextAction to 3, then record the setupStage
                    // entry.
                    this.game.sceneManager.reset();
                    this.game.sceneManager.resetOffset();
                    this.game.currentScene = this.game.sceneManager;
                    this.game.sceneManager.nextAction = 3;
                    // pendingEntry uses the case numbers of setupStage, not map ids. 0 here matches
                    // case 0, which loads map 3.
                    pendingEntry = 0;
                    return;
                } else if (this.col == 0 && (this.row == 11 || this.row == 12)) {
                    if (this.game.world.stage < 1) {
                        System.out.println("飘渺山阻挡");
                        this.game.world.dialog.beginMode(17);
                        return;
                    }
                    System.out.println("飘渺山切屏");
                    this.game.sceneManager.reset();
                    this.game.sceneManager.resetOffset();
                    this.game.currentScene = this.game.sceneManager;
                    this.game.sceneManager.nextAction = 3;
                    // Entry 1 loads map 2; the entries 2, 3 and 4 below load maps 5, 4 and 1.
                    pendingEntry = 1;
                    return;
                } else if (this.row == 19 && (this.col == 11 || this.col == 12 || this.col == 13)) {
                    if (this.game.world.stage < 8) {
                        System.out.println("秦王宫阻挡");
                        this.game.world.dialog.beginMode(20);
                        return;
                    }
                    System.out.println("秦王宫切屏");
                    this.game.sceneManager.reset();
                    this.game.sceneManager.resetOffset();
                    this.game.currentScene = this.game.sceneManager;
                    this.game.sceneManager.nextAction = 3;
                    pendingEntry = 2;
                    return;
                } else if (this.col == 19 && this.row == 7) {
                    if (this.game.world.stage < 6) {
                        System.out.println("幽冥洞阻挡");
                        this.game.world.dialog.beginMode(19);
                        return;
                    }
                    System.out.println("冥幽洞切屏");
                    this.game.sceneManager.reset();
                    this.game.sceneManager.resetOffset();
                    this.game.currentScene = this.game.sceneManager;
                    this.game.sceneManager.nextAction = 3;
                    pendingEntry = 3;
                    return;
                } else if (this.row == 0 && (this.col == 16 || this.col == 17)) {
                    System.out.println("灵隐山庄切屏");
                    this.game.sceneManager.reset();
                    this.game.sceneManager.resetOffset();
                    this.game.currentScene = this.game.sceneManager;
                    this.game.sceneManager.nextAction = 3;
                    pendingEntry = 4;
                    return;
                } else {
                    return;
                }
            case 1:
                // Map 1: NPC cells begin modes 1, 4 and 6, and two sign groups begin mode 11. Its
                // one exit, row 19 columns 1 to 3, uses entry 5, which puts the hero on map 0 at
                // (260, 32) facing down.
                if ((this.tileMap.blockIds[this.tileIndex] & 16) == 16) {
                    if (this.col == 12 && (this.row == 8 || this.row == 10)) {
                        System.out.println("现代人对话");
                        this.game.world.dialog.beginMode(1);
                    } else if (this.row == 9 && (this.col == 11 || this.col == 14)) {
                        System.out.println("现代人对话");
                        this.game.world.dialog.beginMode(1);
                    } else if (this.row == 4 && (this.col == 8 || this.col == 9)) {
                        System.out.println("商人对话");
                        this.game.world.dialog.beginMode(4);
                    } else if (this.row == 3 && this.col == 10) {
                        System.out.println("商人对话");
                        this.game.world.dialog.beginMode(4);
                    } else if (this.row == 4 && (this.col == 3 || this.col == 2)) {
                        System.out.println("师傅对话");
                        this.game.world.dialog.beginMode(6);
                    } else if (this.row == 3 && (this.col == 1 || this.col == 4)) {
                        System.out.println("师傅对话");
                        this.game.world.dialog.beginMode(6);
                    } else if (this.row == 2 && this.col == 3) {
                        System.out.println("师傅对话");
                        this.game.world.dialog.beginMode(6);
                    }
                }
                if ((this.tileMap.blockIds[this.tileIndex] & 32) == 32) {
                    if (this.row == 17 && (this.col == 3 || this.col == 5)) {
                        System.out.println("灵隐山庄");
                        this.game.world.dialog.beginMode(11);
                    } else if (this.row == 18 && this.col == 4) {
                        System.out.println("灵隐山庄");
                        this.game.world.dialog.beginMode(11);
                    }
                }
                if (this.row == 19 && (this.col == 1 || this.col == 2 || this.col == 3)) {
                    System.out.println("然庭村切屏");
                    this.game.sceneManager.reset();
                    this.game.sceneManager.resetOffset();
                    this.game.currentScene = this.game.sceneManager;
                    this.game.sceneManager.nextAction = 3;
                    pendingEntry = 5;
                    return;
                }
                return;
            case 2:
                // Map 2: the boss cells start the event script only at stage 1 and only while no
                // dialog is open; at any other stage they do nothing.
                if ((this.tileMap.blockIds[this.tileIndex] & 16) == 16) {
                    if (this.row == 4 && (this.col == 7 || this.col == 8)) {
                        // The dialogOpen check keeps an event that is already running from being
                        // started again on each touch.
                        if (this.game.world.stage == 1 && !this.game.world.dialogOpen) {
                            System.out.println("boss僵尸头对话");
                            this.game.world.dialog.startScript();
                        }
                    } else if (this.row == 2 && (this.col == 7 || this.col == 8)) {
                        if (this.game.world.stage == 1 && !this.game.world.dialogOpen) {
                            System.out.println("boss僵尸头对话");
                            this.game.world.dialog.startScript();
                        }
                    } else if (this.row == 3 && (this.col == 6 || this.col == 9)) {
                        if (this.game.world.stage == 1 && !this.game.world.dialogOpen) {
                            System.out.println("boss僵尸头对话");
                            this.game.world.dialog.startScript();
                        }
                    }
                }
                // At stage 0 these two cells begin blocking message 16 whatever the tile flags
                // are; this call does not move the hero.
                if (this.col == 8 && (this.row == 14 || this.row == 15) && this.game.world.stage == 0) {
                    System.out.println("飘渺山内阻挡");
                    this.game.world.dialog.beginMode(16);
                }
                if ((this.tileMap.blockIds[this.tileIndex] & 32) == 32) {
                    if (this.row == 11 && (this.col == 13 || this.col == 15)) {
                        System.out.println("飘渺山");
                        this.game.world.dialog.beginMode(12);
                    } else if (this.col == 14 && (this.row == 10 || this.row == 12)) {
                        System.out.println("飘渺山");
                        this.game.world.dialog.beginMode(12);
                    }
                }
                // Each chest has several trigger cells that all check the same flag, so whichever
                // is touched first opens it and the rest then do nothing. Chest 1 here sets
                // building 37 to image 9, chest 2 sets building 12.
                if ((this.tileMap.blockIds[this.tileIndex] & 8) == 8) {
                    if (this.row == 16 && (this.col == 3 || this.col == 4)) {
                        // Each chest opens once. Its eventFlags slot is set and its building image
                        // id is changed, and resolveBuildingKind reports the same change for that flag.
                        if (!this.eventFlags[1]) {
                            System.out.println("宝箱1号");
                            this.game.world.dialog.beginMode(21);
                            this.tileMap.buildingData[37][0] = 9;
                            this.eventFlags[1] = true;
                        }
                    } else if (this.row == 17 && (this.col == 2 || this.col == 4)) {
                        if (!this.eventFlags[1]) {
                            System.out.println("宝箱1号");
                            this.game.world.dialog.beginMode(21);
                            this.tileMap.buildingData[37][0] = 9;
                            this.eventFlags[1] = true;
                        }
                    } else if (this.col == 10 && (this.row == 2 || this.row == 4) && !this.eventFlags[0]) {
                        System.out.println("宝箱2号");
                        this.game.world.dialog.beginMode(21);
                        this.tileMap.buildingData[12][0] = 9;
                        this.eventFlags[0] = true;
                    } else if (this.row == 3 && (this.col == 9 || this.col == 11) && !this.eventFlags[0]) {
                        System.out.println("宝箱2号");
                        this.game.world.dialog.beginMode(21);
                        this.tileMap.buildingData[12][0] = 9;
                        this.eventFlags[0] = true;
                    }
                }
                // Leads back to map 0 through entry 6, which starts the script there while the
                // stage is still 0.
                if (this.col == 19 && (this.row == 13 || this.row == 14)) {
                    System.out.println("然庭村切屏");
                    this.game.sceneManager.reset();
                    this.game.sceneManager.resetOffset();
                    this.game.currentScene = this.game.sceneManager;
                    this.game.sceneManager.nextAction = 3;
                    pendingEntry = 6;
                    return;
                }
                return;
            case 3:
                // Map 3: the log line prints on every touch of these cells, but the script starts
                // only below stage 5 with no dialog open.
                if ((this.tileMap.blockIds[this.tileIndex] & 16) == 16 && this.row == 6
                        && (this.col == 11 || this.col == 12 || this.col == 13 || this.col == 14)) {
                    System.out.println("boss蜘蛛怪对话");
                    if (this.game.world.stage < 5 && !this.game.world.dialogOpen) {
                        this.game.world.dialog.startScript();
                    }
                }
                if ((this.tileMap.blockIds[this.tileIndex] & 32) == 32) {
                    if (this.row == 17 && this.col == 7) {
                        System.out.println("山洞");
                        this.game.world.dialog.beginMode(13);
                    } else if (this.row == 16 && this.col == 6) {
                        System.out.println("山洞");
                        this.game.world.dialog.beginMode(13);
                    }
                }
                // Chests use flags 2 and 3 and switch buildings 0 and 1 to image 2.
                if ((this.tileMap.blockIds[this.tileIndex] & 8) == 8) {
                    if (this.row == 2 && (this.col == 2 || this.col == 4)) {
                        if (!this.eventFlags[2]) {
                            System.out.println("宝箱1号");
                            this.game.world.dialog.beginMode(21);
                            this.tileMap.buildingData[0][0] = 2;
                            this.eventFlags[2] = true;
                        }
                    } else if (this.col == 3 && (this.row == 1 || this.row == 3)) {
                        if (!this.eventFlags[2]) {
                            System.out.println("宝箱1号");
                            this.game.world.dialog.beginMode(21);
                            this.tileMap.buildingData[0][0] = 2;
                            this.eventFlags[2] = true;
                        }
                    } else if (this.col == 14 && (this.row == 14 || this.row == 16)) {
                        if (!this.eventFlags[3]) {
                            System.out.println("宝箱2号");
                            this.game.world.dialog.beginMode(21);
                            this.tileMap.buildingData[1][0] = 2;
                            this.eventFlags[3] = true;
                        }
                    } else if (this.row == 15 && this.col == 13 && !this.eventFlags[3]) {
                        System.out.println("宝箱2号");
                        this.game.world.dialog.beginMode(21);
                        this.tileMap.buildingData[1][0] = 2;
                        this.eventFlags[3] = true;
                    }
                }
                // Row 19 columns 3 to 8 lead back to map 0 through entry 7.
                if (this.row == 19 && (this.col == 3 || this.col == 4 || this.col == 5 || this.col == 6 || this.col == 7 || this.col == 8)) {
                    System.out.println("然庭村切屏");
                    this.game.sceneManager.reset();
                    this.game.sceneManager.resetOffset();
                    this.game.currentScene = this.game.sceneManager;
                    this.game.sceneManager.nextAction = 3;
                    pendingEntry = 7;
                    return;
                }
                return;
            case 4:
                // Map 4 has one boss cell (script below stage 7), one sign (mode 14), one chest
                // cell whose flag 4 turns building 0 into image 2, and an exit at column 0 rows 11
                // and 12 through entry 8.
                if ((this.tileMap.blockIds[this.tileIndex] & 16) == 16 && this.col == 4 && this.row == 18) {
                    System.out.println("boss女妖对话");
                    if (this.game.world.stage < 7 && !this.game.world.dialogOpen) {
                        this.game.world.dialog.startScript();
                    }
                }
                if ((this.tileMap.blockIds[this.tileIndex] & 32) == 32) {
                    if (this.row == 11 && (this.col == 5 || this.col == 7)) {
                        System.out.println("冥幽洞");
                        this.game.world.dialog.beginMode(14);
                    } else if (this.row == 12 && this.col == 6) {
                        System.out.println("冥幽洞");
                        this.game.world.dialog.beginMode(14);
                    }
                }
                if ((this.tileMap.blockIds[this.tileIndex] & 8) == 8 && this.row == 3 && this.col == 17 && !this.eventFlags[4]) {
                    System.out.println("宝箱1号");
                    this.game.world.dialog.beginMode(21);
                    this.tileMap.buildingData[0][0] = 2;
                    this.eventFlags[4] = true;
                }
                if (this.col == 0 && (this.row == 11 || this.row == 12)) {
                    System.out.println("然庭村切屏");
                    this.game.sceneManager.reset();
                    this.game.sceneManager.resetOffset();
                    this.game.currentScene = this.game.sceneManager;
                    this.game.sceneManager.nextAction = 3;
                    pendingEntry = 8;
                    return;
                }
                return;
            case 5:
                // Map 5: boss cells along row 15, columns 5 to 9, start the script below stage 10
                // when no dialog is open.
                if ((this.tileMap.blockIds[this.tileIndex] & 16) == 16 && this.row == 15) {
                    if (this.col == 5 || this.col == 6 || this.col == 7 || this.col == 8 || this.col == 9) {
                        System.out.println("boss秦王对话");
                        if (this.game.world.stage < 10 && !this.game.world.dialogOpen) {
                            this.game.world.dialog.startScript();
                        }
                    }
                }
                if ((this.tileMap.blockIds[this.tileIndex] & 32) == 32) {
                    if (this.row == 7 && (this.col == 5 || this.col == 7)) {
                        System.out.println("秦王宫");
                        this.game.world.dialog.beginMode(15);
                    } else if (this.row == 8 && this.col == 6) {
                        System.out.println("秦王宫");
                        this.game.world.dialog.beginMode(15);
                    }
                }
                // Three chests, with flags 5, 6 and 7, turn buildings 9, 8 and 16 into image 5.
                // Chest 2 has two trigger cells that share flag 6.
                if ((this.tileMap.blockIds[this.tileIndex] & 8) == 8) {
                    if (this.row == 2 && this.col == 13) {
                        if (!this.eventFlags[5]) {
                            System.out.println("宝箱1号");
                            this.game.world.dialog.beginMode(21);
                            this.tileMap.buildingData[9][0] = 5;
                            this.eventFlags[5] = true;
                        }
                    } else if (this.row == 1 && this.col == 5) {
                        if (!this.eventFlags[6]) {
                            System.out.println("宝箱2号");
                            this.game.world.dialog.beginMode(21);
                            this.tileMap.buildingData[8][0] = 5;
                            this.eventFlags[6] = true;
                        }
                    } else if (this.row == 2 && this.col == 4) {
                        if (!this.eventFlags[6]) {
                            System.out.println("宝箱2号");
                            this.game.world.dialog.beginMode(21);
                            this.tileMap.buildingData[8][0] = 5;
                            this.eventFlags[6] = true;
                        }
                    } else if (this.row == 16 && (this.col == 10 || this.col == 12)) {
                        if (!this.eventFlags[7]) {
                            System.out.println("宝箱3号");
                            this.game.world.dialog.beginMode(21);
                            this.tileMap.buildingData[16][0] = 5;
                            this.eventFlags[7] = true;
                        }
                    } else if (this.col == 11 && (this.row == 15 || this.row == 17)) {
                        if (!this.eventFlags[7]) {
                            System.out.println("宝箱3号");
                            this.game.world.dialog.beginMode(21);
                            this.tileMap.buildingData[16][0] = 5;
                            this.eventFlags[7] = true;
                        }
                    }
                }
                // Row 0 columns 8 to 10 lead back to map 0 through entry 9.
                if (this.row == 0 && (this.col == 8 || this.col == 9 || this.col == 10)) {
                    System.out.println("然庭村切屏");
                    this.game.sceneManager.reset();
                    this.game.sceneManager.resetOffset();
                    this.game.currentScene = this.game.sceneManager;
                    this.game.sceneManager.nextAction = 3;
                    pendingEntry = 9;
                    return;
                }
                return;
            // Any other map id has no events.
            default:
                return;
        }
    }


    /**
     * Closes and drops the cached player for one map, so the next playMusic rebuilds it. id must
     * be 0 to 5, the size of musicTracks.
     */
    public final void releaseMusic(final int id) {
        if (musicTracks[id] != null) {
            musicTracks[id].close();
            musicTracks[id] = null;
        }
    }

    /**
     * Builds the player on first use from /music/game_<id>.mid, for example /music/game_3.mid for
     * map 3. It loads the player when its player field is empty, plays it, then sleeps 1000 ms on
     * the calling thread, so setupStage takes at least a second longer while music is on.
     */
    public final void playMusic(final int id) {
        if (musicTracks[id] == null) {
            musicTracks[id] = new MidiPlayer("/music/game_" + id + ".mid");
        }
        if (musicTracks[id].player == null) {
            musicTracks[id].load();
        }
        musicTracks[id].play();
        GameCanvas.sleepMillis(1000);
    }
}
