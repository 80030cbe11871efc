/*
 * Loads one map in two passes from binary resources. load first reads a type file with tile sizes,
 * tile block ids and per-kind building and NPC tables. It then reads a map file with the tile grid
 * and the placed buildings and NPCs, and turns their tile coordinates into pixel positions using
 * those type tables. loadImages then picks the tile sheet and sprite images by the static
 * MapScene.mapId and indexes them by kind. All results go into public fields for other classes to
 * read, and read errors are printed, leaving the fields as far as loading got.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// 地图、建筑、精灵加载器
public final class MapLoader {
	/** 资源输入流*/
	public InputStream inputStream= null;
	/** 数据输入流*/
	public DataInputStream dataStream = null;
	/** 地图场景*/
	public MapScene scene = null;
	/** 地图的宽*/
	public byte width = 0;
	/** 地图的高*/
	public byte height = 0;
	/** 地图块的宽*/
	public byte tileWidth = 0;
	/** 地图块的高*/
	public byte tileHeight = 0;
	
	/** 地图  图像内存*/
	public Image mapImage = null;
	/** 地图  块索引*/
	public byte[] tileIndex = null;
	/** 地图  块id*/
	public short[] blockIds = null;
	/** 地图  建筑  图像内存*/
	public Image[] buildingImages = null;
	/** 地图   建筑  种类*/
	public short buildingTypeCount = 0;
	/** 地图   建筑  个数*/
	public short buildingCount = 0;
	/** 地图   建筑  坐标*/
	public byte[][] buildingCoords = null;
	/** 地图   建筑  数据*/
	public short[][] buildingData = null;
	
	/** 地图   建筑种类表    行:种类*/
	private byte[][] buildingTypeTable = null;
	/** 地图   NPC  图像内存*/
	public Image[] npcImages = null;	
	/** 地图   NPC   种类*/
	public short npcTypeCount = 0;
	/** 地图   NPC   个数*/
	public short npcCount = 0;
	/** 地图   NPC   坐标*/
	public byte[][] npcCoords = null;
	/** 地图   NPC   数据*/
	public short[][] npcData = null;
	
	/** 地图   NPC   种类表   行:种类*/
	private byte[][] npcTypeTable = null;
	
	/**
	 * The scene is asked, for each placed building, whether to replace its kind; see loadMapData.
	 */
	public MapLoader(MapScene scene){
		this.scene = scene;
	}
	
	/** 加载地图定义与地图数据*/
	public final void load(String typ,String map){
		// The order matters: loadMapData needs tileWidth, tileHeight and both type tables, which
		// loadTypeData fills, to compute pixel positions.
		loadTypeData(typ);
		loadMapData(map);	
	}
	
	/**
	 * Reads, in order: tile width and height, two bytes it skips, a tile count, that many byte
	 * pairs, that many short block ids, then the building kinds with two bytes each and the NPC
	 * kinds with their records. Every count is a signed byte, so a count above 127 reads as
	 * negative and the array allocation throws; the catch prints it and the fields already set
	 * keep their values.
	 */
	private void loadTypeData(String fname){
		int len = 0;
		try{
			inputStream = this.getClass().getResourceAsStream(fname);
			dataStream = new DataInputStream(inputStream);
			if(dataStream==null) return;
			
			tileWidth = dataStream.readByte();
			System.out.println("地图块的宽" + tileWidth);
			tileHeight = dataStream.readByte();
			System.out.println("地图块的高" + tileHeight);
			dataStream.readByte();

			len = 0;//图片个数
			dataStream.readByte();
			len = dataStream.readByte();//图片个数
			System.out.println("地图块个数" + len);
			byte[] temp1 = new byte[len];
			byte[] temp2 = new byte[len];
			
			for(int i = 0;i < len;i++){
				temp1[i] = dataStream.readByte();
				temp2[i] = dataStream.readByte();
			}
			
			//块id
			blockIds = new short[len];//地图块
			for(int i = 0;i < len;i++) blockIds[i] = dataStream.readShort();

			buildingTypeCount = dataStream.readByte();
			System.out.println("建筑物个数种类" + buildingTypeCount);
			// The row index is the building kind; column 0 is subtracted from a building's pixel x
			// in loadMapData.
			buildingTypeTable = new byte[buildingTypeCount][2];
			for(short i = 0;i < buildingTypeCount;i++){
				buildingTypeTable[i][0] = dataStream.readByte();
				buildingTypeTable[i][1] = dataStream.readByte();
			}

			npcTypeCount = dataStream.readByte();
			System.out.println("精灵种类" + npcTypeCount);
			// Each NPC kind record is two UTF strings followed by two bytes; the bytes go into
			// npcTypeTable, whose column 0 offsets NPC x positions the way the building table
			// does.
			npcTypeTable = new byte[npcTypeCount][2];
			String[][] npcTexts = new String[npcTypeCount][2];
			for(short i = 0;i < npcTypeCount;i++){
				
				npcTexts[i][0] = dataStream.readUTF();//npc的名字
				npcTexts[i][1] = dataStream.readUTF();//npc的精灵脚本
				
				npcTypeTable[i][0] = dataStream.readByte();
				npcTypeTable[i][1] = dataStream.readByte();
			}

			System.out.println("load dat ok");
			// Closing here releases this stream before loadMapData reopens inputStream and
			// dataStream on the next resource.
			dataStream.close();
			System.gc();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Reads width and height, width*height tile index bytes, then buildings and NPCs. Each of
	 * these is stored as a count, then all kinds, then all x tile coordinates, then all y tile
	 * coordinates, not as one record per object.
	 */
	private void loadMapData(String fname){
		try {
			inputStream = this.getClass().getResourceAsStream(fname);
			dataStream = new DataInputStream(inputStream);
			if(dataStream==null) return;
			width = dataStream.readByte();//地图块的宽高
			height = dataStream.readByte();
			System.out.println(width + "/地图块的宽高/" + height);
			
			tileIndex = null;//索引

			tileIndex = new byte[width * height];//地图索引
			// Rows are sized by the tile count, not the building count, so buildingCount must not
			// exceed width*height; rows past the count keep -1 in every column.
			buildingData = new short[width * height][3];
			for(int i = 0; i < buildingData.length; i++)
			{
				buildingData[i][0] = -1;
				buildingData[i][1] = -1;
				buildingData[i][2] = -1;
			}
			// Only columns 0 and 1 are preset to -1 here; column 2 stays 0 in rows that no NPC
			// fills.
			npcData = new short[width * height][3];
			for(int i = 0; i < npcData.length; i++)
			{
				npcData[i][0] = -1;
				npcData[i][1] = -1;
			}

			//地图 地图索引
			for(int i = 0;i < tileIndex.length;i++) tileIndex[i] = dataStream.readByte();
			
			//地图 建筑
			buildingCount = dataStream.readShort();//地图建筑的个数
			System.out.println(buildingCount + "/建筑个数");
			
			byte[] buildingKinds = new byte[buildingCount];
			for(int i = 0;i < buildingCount;i++) buildingKinds[i] = dataStream.readByte();//地图建筑的种类
			buildingCoords = new byte[buildingCount][2];
			for(int i = 0;i < buildingCount;i++) buildingCoords[i][0] = dataStream.readByte();//地图建筑的X
			for(int i = 0;i < buildingCount;i++) buildingCoords[i][1] = dataStream.readByte();//地图建筑的y
			
			for(int i = 0;i < buildingCount;i++){
				buildingData[i][0] = buildingKinds[i];
				// Pixel x is the tile's left edge minus column 0 of the kind's type-table row,
				// taken before any scene replacement below; for example, tileWidth 16, tile x 3
				// and offset 8 give 48 - 8 = 40.
				buildingData[i][1] = (short)(buildingCoords[i][0] * tileWidth - buildingTypeTable[buildingData[i][0]][0]);
				// Pixel y is the bottom edge of the tile row: tile y 5 with tileHeight 16 gives 6
				// * 16 = 96.
				buildingData[i][2] = (short)((buildingCoords[i][1] + 1) * tileHeight);											
			
				// 场景可替换建筑种类, -1 表示不替换
				short resolved;
				// Only the stored kind changes; x was already computed from the kind read from the
				// file.
				if((resolved = scene.resolveBuildingKind(i,buildingData[i][0])) != -1){
					buildingData[i][0] = resolved;
				}
			}

			//地图 精灵
			npcCount = dataStream.readByte();//地图精灵的个数
			System.out.println("精灵个数" + npcCount);
			byte[] npcKinds = new byte[npcCount];
			for(int i = 0;i < npcCount;i++) npcKinds[i] = dataStream.readByte();//地图精灵的种类
			npcCoords = new byte[npcCount][2];
			for(int i = 0;i < npcCount;i++) npcCoords[i][0] = dataStream.readByte();//地图精灵的x
			for(int i = 0;i < npcCount;i++) npcCoords[i][1] = dataStream.readByte();//地图精灵的y
			
			for(byte i = 0;i < npcCount;i++){
				
				npcData[i][0] = npcKinds[i];
				// Same pixel rule as for buildings, with the offset taken from npcTypeTable; NPC
				// kinds are not passed to the scene for replacement.
				npcData[i][1] = (short)(npcCoords[i][0] * tileWidth - npcTypeTable[npcData[i][0]][0]);
				npcData[i][2] = (short)((npcCoords[i][1] + 1) * tileHeight);
			}
			System.out.println("load mdb ok");
			dataStream.close();
			System.gc();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Drops the previous images before loading, so one map's images are held at a time. An id
	 * outside 0 to 5 leaves all three fields null.
	 */
	public final void loadImages(){
		mapImage = null;
		buildingImages = null;
		npcImages = null;
		System.gc();
		switch(MapScene.mapId){
			case 0:
				try{
					mapImage = Image.createImage("/map/village/mapele.png");
					//地图建筑
					buildingImages = new Image[buildingTypeCount];
					// Each case fills fixed slots, so this map's type file must declare at least
					// nine building kinds and four NPC kinds. A shorter array throws
					// ArrayIndexOutOfBoundsException, which the IOException handler does not
					// catch.
					if(buildingTypeCount != 0){
						buildingImages[0] = Image.createImage("/map/building/b12.png");
						buildingImages[1] = Image.createImage("/map/building/b0.png");
						buildingImages[2] = Image.createImage("/map/building/b1.png");
						buildingImages[3] = Image.createImage("/map/building/b2.png");
						buildingImages[4] = Image.createImage("/map/building/b3.png");
						buildingImages[5] = Image.createImage("/map/building/b4.png");
						buildingImages[6] = Image.createImage("/map/building/b5.png");
						buildingImages[7] = Image.createImage("/map/building/b6.png");
						buildingImages[8] = Image.createImage("/map/building/b7.png");
					}
					
					//地图精灵
					npcImages = new Image[npcTypeCount];
					if(npcTypeCount != 0){
						npcImages[0] = Image.createImage("/map/npc/npc0.png");
						npcImages[1] = Image.createImage("/map/npc/npc6.png");
						npcImages[2] = Image.createImage("/map/npc/npc4.png");
						npcImages[3] = Image.createImage("/map/npc/npc7.png");
					}
				}
				catch(IOException ex){
					System.out.println("map:" + MapScene.mapId + "picture error");
				}
				break;
				
			case 1:
				try{
					//地图 地图
					mapImage = Image.createImage("/map/hill/mapele.png");
					//地图建筑
					buildingImages = new Image[buildingTypeCount];
					// Needs at least seven building kinds and three NPC kinds.
					if(buildingTypeCount != 0){
						buildingImages[0] = Image.createImage("/map/building/b8.png");
						buildingImages[1] = Image.createImage("/map/building/b7.png");
						buildingImages[2] = Image.createImage("/map/building/b6.png");
						buildingImages[3] = Image.createImage("/map/building/b5.png");
						buildingImages[4] = Image.createImage("/map/building/b4.png");
						buildingImages[5] = Image.createImage("/map/building/b0.png");
						buildingImages[6] = Image.createImage("/map/building/b12.png");
					}

					//地图精灵
					npcImages = new Image[npcTypeCount];
					if(npcTypeCount != 0){
						npcImages[0] = Image.createImage("/map/npc/npc5.png");
						npcImages[1] = Image.createImage("/map/npc/npc1.png");
						npcImages[2] = Image.createImage("/map/npc/npc2.png");
					}

				}
				catch(IOException ex){
					System.out.println("map:" + MapScene.mapId + "picture error");
				}
				break;
				
			case 2:
				try{
					mapImage = Image.createImage("/map/mountain/mapele.png");
					
					//地图建筑
					buildingImages = new Image[buildingTypeCount];
					// Needs at least ten building kinds and one NPC kind.
					if(buildingTypeCount != 0){
						buildingImages[0] = Image.createImage("/map/building/b0.png");
						buildingImages[1] = Image.createImage("/map/building/b2.png");
						buildingImages[2] = Image.createImage("/map/building/b3.png");
						buildingImages[3] = Image.createImage("/map/building/b4.png");
						buildingImages[4] = Image.createImage("/map/building/b5.png");
						buildingImages[5] = Image.createImage("/map/building/b6.png");
						buildingImages[6] = Image.createImage("/map/building/b7.png");
						buildingImages[7] = Image.createImage("/map/building/b12.png");
						buildingImages[8] = Image.createImage("/map/building/b13.png");
						buildingImages[9] = Image.createImage("/map/building/b14.png");
					}
					
					//地图精灵
					npcImages = new Image[npcTypeCount];
					if(npcTypeCount != 0){
						npcImages[0] = Image.createImage("/map/npc/boss3.png");
					}
				}
				catch(IOException e) {
					System.out.println("map:" + MapScene.mapId + "picture error");
				}
				break;
				
			case 3:
				try{
					mapImage = Image.createImage("/map/hole/mapele.png");
					//地图建筑
					buildingImages = new Image[buildingTypeCount];
					// Needs at least three building kinds and one NPC kind.
					if(buildingTypeCount != 0){
						buildingImages[0] = Image.createImage("/map/building/b12.png");
						buildingImages[1] = Image.createImage("/map/building/b13.png");
						buildingImages[2] = Image.createImage("/map/building/b14.png");
					}
					
					//地图精灵
					npcImages = new Image[npcTypeCount];
					if(npcTypeCount != 0){
						npcImages[0] = Image.createImage("/map/npc/boss2.png");
					}
				}
				
				catch(IOException e) {
					System.out.println("map:" + MapScene.mapId + "picture error");
				}	
				break;
				
			case 4:
				try{
					mapImage = Image.createImage("/map/ghost/mapele.png");
					
					//地图建筑
					buildingImages = new Image[buildingTypeCount];
					// Needs at least three building kinds and one NPC kind.
					if(buildingTypeCount != 0){
						buildingImages[0] = Image.createImage("/map/building/b12.png");
						buildingImages[1] = Image.createImage("/map/building/b13.png");
						buildingImages[2] = Image.createImage("/map/building/b14.png");
					}
					
					//地图精灵
					npcImages = new Image[npcTypeCount];
					if(npcTypeCount != 0){
						npcImages[0] = Image.createImage("/map/npc/boss1.png");
					}
				}
				
				catch(IOException e) {
					System.out.println("map:" + MapScene.mapId + "picture error");
				}	
				break;
				
			case 5:
				try{
					mapImage = Image.createImage("/map/palace/mapele.png");
					buildingImages = new Image[buildingTypeCount];
					// Needs at least six building kinds and one NPC kind.
					if(buildingTypeCount != 0){
						buildingImages[0] = Image.createImage("/map/building/b10.png");
						buildingImages[1] = Image.createImage("/map/building/b9.png");
						buildingImages[2] = Image.createImage("/map/building/b11.png");
						buildingImages[3] = Image.createImage("/map/building/b12.png");
						buildingImages[4] = Image.createImage("/map/building/b13.png");
						buildingImages[5] = Image.createImage("/map/building/b14.png");
					}
					
					npcImages = new Image[npcTypeCount];
					if(npcTypeCount != 0){
						npcImages[0] = Image.createImage("/map/npc/boss.png");
					}
				}
				
				catch(IOException e){
					System.out.println("map:" + MapScene.mapId + "picture error");
				}
				break;
		}
	}
}
