/*
 * Runs an in-game menu as a state machine on the byte field state. onKey turns key codes into
 * moveUp, moveDown, confirmAction or goBack, which change state and the per-page selection
 * indexes, and paint reads the same fields to pick the page to draw. State -1 means closed and 0
 * is the bottom button row. Confirming there, or in the system list, copies the chosen id from
 * buttonIds or optionIds straight into state. Every page is cut by clip rectangles from strip
 * images that enter loads and the constructor calls, so painting relies on that load. Every path
 * that sets state back to -1 zeroes the five main selection indexes and clears
 * BattleScene.menuOpen.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScene extends GameScene
{
	/**
	 * Position in buttonIds for state 0. moveUp and moveDown wrap it between 0 and
	 * buttonIds.length - 1.
	 */
	private int selectedIndex = 0;
	/**
	 * Position in game.world.hero.items for the use page (state 2). It is clamped at both ends
	 * rather than wrapped, and it is left alone while the list is empty.
	 */
	private int itemIndex = 0;
	/**
	 * Position in optionIds for the system list (state 5). It wraps between 0 and optionIds.length
	 * - 1, so it never reaches the extra unlabeled row that paint draws.
	 */
	private int optionIndex = 0;
	/**
	 * Selected skill slot for state 3. It wraps between 0 and game.world.hero.skillCount - 1, and
	 * it is also the row used for the skill name and description.
	 */
	private int slotIndex = 0;
	/**
	 * Shop choice in state 6: 0 enters the buy page (7) and 1 the sell page (8). It wraps between
	 * the two.
	 */
	private int choiceIndex = 0;
	/**
	 * Position in the hero's items on the sell page. goBack and each sale reset it to 0.
	 */
	private int bagIndex = 0;
	/**
	 * Position in shopItems on the buy page, clamped to 0..shopItems.size() - 1.
	 */
	private int shopIndex = 0;
	/**
	 * Music row in state 12: 0 turns music on, 1 turns it off. Entering option 12 resets it to 0.
	 */
	private int musicIndex = 0;

	/**
	 * Page selector. Values 1 to 5 equal the buttonIds entries, and values 9 to 15 equal the
	 * optionIds entries, so a confirm can store the chosen id directly. Values 6 to 8 are the shop
	 * pages. The field is public, so code outside this class can also set it.
	 */
	public byte state = -1;
	/**
	 * Horizontal step between bottom buttons. With 5 buttons 25 pixels wide, paint centres the row
	 * at x = (176 - 35*4 - 25) / 2 = 5, so the buttons sit at 5, 40, 75, 110 and 145.
	 */
	public byte buttonSpacing = 35;
	/**
	 * Each id is both a target state and a drawButton type. drawButton maps the ids to columns of
	 * bottonImage: 1 to column 0, 3 to 1, 2 to 2, 4 to 3 and 5 to 4.
	 */
	private byte [] buttonIds = null;
	/**
	 * Row order of the system list. drawButton maps each id to a row of systemFontImage: 13 to row
	 * 0, 9 to 1, 10 to 2, 15 to 3, 12 to 4, 14 to 5 and 11 to 6.
	 */
	public byte [] optionIds = null;
	/**
	 * Buy list of Hero2 entries. A purchase builds a new Hero2 from the selected entry's id, so
	 * this list's own objects are not handed to the hero.
	 */
	public Vector shopItems = null;

	// Menu UI images.
	private Image bottonImage = null;
	public Image cursorImage = null;
	private Image roleImage = null;
	private Image moneyBgImage = null;
	private Image moneyNumImage = null;
	/**
	 * Three stacked header rows of height getHeight() / 3: the hero page draws row 0, the skill
	 * page row 1 and the item pages row 2.
	 */
	private Image fontImage = null;
	private Image roleNameImage = null;
	/**
	 * Three footer label rows, selected by the type arguments of drawSideArrows.
	 */
	private Image bottonFontImage = null;
	private Image bloodNumImage = null;
	/**
	 * Two label rows: drawBloodBar shows row 0 for HP and row 1 for MP.
	 */
	private Image bloodNameImage = null;
	private Image bloodSlashImage = null;
	private Image systemIconImage = null;
	private Image systemNameImage = null;
	/**
	 * Seven option label rows of height getHeight() / 7, one per optionIds entry.
	 */
	public Image systemFontImage = null;
	/**
	 * Music labels cut in rows of half the image height. Row i is shown by shifting the image up i
	 * half-heights.
	 */
	private Image soundFontImage = null;
	private Image pointerImage = null;
	/**
	 * Three columns of skill icons, each with an idle row on top and an active row below.
	 */
	private Image magicIconImage = null;
	/**
	 * Three skill name rows, indexed by slot.
	 */
	private Image magicNameImage = null;
	/**
	 * Four rows: row 0 is the line shown under the description, and rows 1 to 3 are per-slot
	 * descriptions.
	 */
	private Image magicShowImage = null;
	/**
	 * Two columns of grid frame, the plain one in column 0 and the selected one in column 1.
	 */
	private Image itemCurImage = null;
	/**
	 * Item icons in columns of the grid cell width, indexed by Hero2.kind.
	 */
	private Image itemIconImage = null;
	public Image itemNameImage = null;
	/**
	 * Three stat label rows: row 0 for price, row 1 for energyGain and row 2 for powerGain.
	 */
	private Image itemShowImage = null;
	private Image addImage = null;
	private Image itemNumImage = null;
	private Image secondPointerImage = null;
	/**
	 * Pointer shift of 0 to 5 pixels, shared by both arrows. Each drawSideArrows call advances it
	 * and wraps it after 5, so the pointers creep right and snap back over six paints.
	 */
	private int animFrame = 0;

	/**
	 * Builds the lookup tables and the buy list, then loads every image through enter. paint and
	 * the draw helpers read these images, so they depend on that load having run.
	 */
	public MenuScene(GameCanvas game)
	{
		super(game);
		
		this.buttonIds = new byte [] {1, 2, 3, 4, 5};
		this.optionIds = new byte [] {13, 9, 10, 15, 12, 14, 11};
		this.shopItems = new Vector();
		// Ids 101 to 111 give 11 shop entries, which fit in the 2 by 7 grid drawn by drawItemPage.
		for(int id = 101; id < 112; ++id)
		{
			this.shopItems.addElement(new Hero2(id));
		}
		System.gc();
		enter();
	}

	// Load menu UI images.
	public final void enter()
	{
		// Each load is followed by a rising setProgress value on game.sceneManager. If a load fails,
		// that image and every later one stay null, and only the message below reports it.
		try
		{
			this.bottonImage = Image.createImage("/menu/menu_botton.png");
			game.sceneManager.setProgress(30);
			this.cursorImage = Image.createImage("/menu/menu_cur.png");
			game.sceneManager.setProgress(40);
			this.roleImage = Image.createImage("/menu/menu_role.png");
			game.sceneManager.setProgress(50);
			this.moneyBgImage = Image.createImage("/menu/menu_moneybg.png");
			game.sceneManager.setProgress(60);
			this.moneyNumImage = Image.createImage("/menu/menu_moneynum.png");
			game.sceneManager.setProgress(70);
			this.fontImage = Image.createImage("/menu/menu_font.png");
			game.sceneManager.setProgress(80);
			this.roleNameImage = Image.createImage("/menu/menu_rolename.png");
			game.sceneManager.setProgress(90);
			this.bottonFontImage = Image.createImage("/menu/menu_bottonfont.png");
			game.sceneManager.setProgress(100);
			this.bloodNumImage = Image.createImage("/menu/menu_bloodnum.png");
			game.sceneManager.setProgress(110);
			this.bloodNameImage = Image.createImage("/menu/menu_bloodname.png");
			game.sceneManager.setProgress(120);
			this.bloodSlashImage = Image.createImage("/menu/menu_bloodslash.png");
			game.sceneManager.setProgress(130);
			this.systemIconImage = Image.createImage("/menu/menu_systemicon.png");
			game.sceneManager.setProgress(140);
			this.systemNameImage = Image.createImage("/menu/menu_systemname.png");
			game.sceneManager.setProgress(150);
			this.systemFontImage = Image.createImage("/menu/menu_systemfont.png");
			game.sceneManager.setProgress(160);
			this.soundFontImage = Image.createImage("/menu/menu_soundfont.png");
			game.sceneManager.setProgress(170);
			this.pointerImage = Image.createImage("/menu/menu_pointer.png");
			game.sceneManager.setProgress(180);
			this.magicIconImage = Image.createImage("/menu/menu_magicicon.png");
			game.sceneManager.setProgress(190);
			this.magicNameImage = Image.createImage("/menu/menu_magicname.png");
			game.sceneManager.setProgress(200);
			this.magicShowImage = Image.createImage("/menu/menu_magicshow.png");
			game.sceneManager.setProgress(210);
			this.itemCurImage = Image.createImage("/menu/menu_itemCur.png");
			game.sceneManager.setProgress(220);
			this.itemIconImage = Image.createImage("/menu/menu_itemicon.png");
			game.sceneManager.setProgress(230);
			this.itemNameImage = Image.createImage("/menu/menu_itemname.png");
			game.sceneManager.setProgress(240);
			this.itemShowImage = Image.createImage("/menu/menu_itemshow.png");
			game.sceneManager.setProgress(250);
			this.addImage = Image.createImage("/menu/menu_add.png");
			game.sceneManager.setProgress(260);
			this.itemNumImage = Image.createImage("/menu/menu_itemnum.png");
			game.sceneManager.setProgress(270);
			this.secondPointerImage = Image.createImage("/menu/menu_pointer1.png");
			game.sceneManager.setProgress(280);
	    }
	    catch(IOException ioe)
	    {
			System.out.println("MenuScene image error");
			ioe.printStackTrace();
	    }
	}

	// Paint the menu screen.
	public final void paint(Graphics g)
	{
		// Each case draws one page from the current state and its selection index. States with no
		// case, such as 11, draw nothing.
		switch(this.state)
		{
		default:
			break;

		case -1:
			// Menu pointer, shown while no dialog is open.
			if(game.world.dialogOpen)
				break;
			// The pointer is anchored 2 pixels in from the left edge and 2 pixels above y 220. In
			// this layout 220 is the bottom used for anchoring and 176 the width used for
			// centring.
			g.setClip(2, 220 - this.secondPointerImage.getHeight() - 2, this.secondPointerImage.getWidth(), this.secondPointerImage.getHeight());
			g.drawImage(this.secondPointerImage, 2, 220 - this.secondPointerImage.getHeight() - 2, 0);
			break;

		case 0:
			// Bottom-button menu.
			for(int i = 0; i < this.buttonIds.length; i++)
				if(i == this.selectedIndex)
				{
					// The start x is the same for selected and unselected buttons. Only the select
					// flag differs, and it makes drawButton raise the button by half its height
					// and add the cursor.
					int x = (176 - this.buttonSpacing * (this.buttonIds.length - 1) - 25) / 2;
					drawButton(g, this.buttonIds[i], x + this.buttonSpacing * i, 215 - this.bottonImage.getHeight(), 25, true);
				}
				else
				{
					int x = (176 - this.buttonSpacing * (this.buttonIds.length - 1) - 25) / 2;
					drawButton(g, this.buttonIds[i], x + this.buttonSpacing * i, 215 - this.bottonImage.getHeight(), 25, false);
				}
			break;

		case 1:
			// Hero details.
			drawHeroPage(g);
			break;

		case 2:
			// Item inventory.
			drawItemPage(g, this.itemIndex, false, 0);
			break;

		case 3:
			// Skill setup.
			drawMagicPage(g, false, this.slotIndex);
			break;

		case 4:
			// Current goal text dialog.
			game.drawWindowButton(g, 2);
			// The goal text is drawn only after game.zoomDone, so the window frame appears first
			// and the text follows.
			if(game.zoomDone)
			{
				g.setColor(0xffffff);
				game.pager.drawText(g, 2);
			}
			break;

		case 5:
			// System submenu.
			int rowX = 104;
			// The list is stacked upward from the bottom with optionIds.length + 1 rows of 15
			// pixels. With 7 options, rowY = 220 - 120 - 1 = 99, and the eighth, unlabeled row
			// spans 204 to 219, where the title and icon are drawn after the loop.
			int rowY = 220 - 15 * (this.optionIds.length + 1) - 1;
			for(int i = 0; i < this.optionIds.length + 1; i++)
			{
				int rowWidth;
				// The selected row widens from 74 to 90 and moves 19 pixels left, leaving room for
				// the cursor 12 pixels left of it.
				if(i == this.optionIndex)
				{
					rowWidth = 90;
					rowX = 85;
				}
				else
				{
					rowWidth = 74;
					rowX = 104;
				}
				game.drawButton(g, rowX, rowY + 15 * i, rowWidth, 15, 0);
				if(i < this.optionIds.length)
				{
					// The label is centred in the space from rowX to 176. For the selected row
					// this starts from 85 instead of 104.
					int textX = rowX + (176 - rowX - systemFontImage.getWidth()) / 2;
					drawButton(g, this.optionIds[i], textX, rowY + 15 * i + 2, systemFontImage.getWidth(), false);
				}
				if(i == this.optionIndex)
				{
					g.setClip(rowX - 12, rowY + 15 * i + 2, cursorImage.getWidth(), cursorImage.getHeight());
					g.drawImage(cursorImage, rowX - 12, rowY + 15 * i + 2, 0);
				}
			}
			// After the loop, rowX holds the value from the last row. optionIndex never selects
			// that row, so rowX is 104 here.
			g.setClip(rowX + (176 - rowX - systemNameImage.getWidth()) / 2, 220 - systemNameImage.getHeight() - 2, systemNameImage.getWidth(), systemNameImage.getHeight());
			g.drawImage(systemNameImage, rowX + (176 - rowX - systemNameImage.getWidth()) / 2, 220 - systemNameImage.getHeight() - 2, 0);
			g.setClip(rowX - 15, 220 - systemIconImage.getHeight() + 3, systemIconImage.getWidth(), systemIconImage.getHeight());
			g.drawImage(systemIconImage, rowX - 15, 220 - systemIconImage.getHeight() + 3, 0);
			break;

		case 6:
			// Shop buy/sell menu.
			game.drawWindowButton(g, 0);
			if(game.zoomDone)
			{
				g.setColor(0xffffff);
				// The two one-character labels take the bottom two pager rows, the first for
				// choiceIndex 0 and the second for 1.
				game.pager.drawClipped(g, "\u4e70", 4, 220 - game.pager.getRowHeight() * 2 + 4, 0);
				game.pager.drawClipped(g, "\u5356", 4, 220 - game.pager.getRowHeight() * 1 + 4, 0);
				// The frame moves down one row per choiceIndex. With a 16-pixel row height, its
				// top is at 190 for choice 0 and 206 for choice 1.
				GraphicsUtil.drawRectFrame(g, 0xffffff, 2, 220 - game.pager.getRowHeight() * 2 + game.pager.getRowHeight() * this.choiceIndex + 2, 172, game.pager.getRowHeight() - 4);
			}
			break;

		case 7:
			// Buy items.
			drawItemPage(g, this.shopIndex, true, 1);
			break;

		case 8:
			// Sell items.
			drawItemPage(g, this.bagIndex, false, 2);
			break;

		case 12:
			// Music on/off options.
			int listX = 104;
			// Three rows at y 174, 189 and 204, laid out like the system list but with a fixed
			// start.
			for(int i = 0; i < 3; i++)
			{
				int rowWidth;
				if(i == this.musicIndex)
				{
					rowWidth = 90;
					listX = 85;
				}
				else
				{
					rowWidth = 74;
					listX = 104;
				}
				
				game.drawButton(g, listX, 174 + 15 * i, rowWidth, 15, 0);
				int textX = listX + (176 - listX - soundFontImage.getWidth()) / 2;
				g.setClip(textX, 174 + 15 * i + 2, soundFontImage.getWidth(), soundFontImage.getHeight() / 2);
				// The y offset moves row i of soundFontImage into the half-height clip.
				g.drawImage(soundFontImage, textX, 174 + 15 * i + 2 - soundFontImage.getHeight() / 2 * i, 0);
				if(i == this.musicIndex)
				{
					g.setClip(listX - 12, 174 + 15 * i + 2, cursorImage.getWidth(), cursorImage.getHeight());
					g.drawImage(cursorImage, listX - 12, 174 + 15 * i + 2, 0);
				}
			}
			
			// As in the system list, listX comes from the last pass, the third row. musicIndex (0 or
			// 1) never selects that row, so listX is always 104.
			g.setClip(listX + (176 - listX - systemNameImage.getWidth()) / 2, 220 - systemNameImage.getHeight() - 2, systemNameImage.getWidth(), systemNameImage.getHeight());
			g.drawImage(systemNameImage, listX + (176 - listX - systemNameImage.getWidth()) / 2, 220 - systemNameImage.getHeight() - 2, 0);
			g.setClip(listX - 15, 220 - systemIconImage.getHeight() + 3, systemIconImage.getWidth(), systemIconImage.getHeight());
			g.drawImage(systemIconImage, listX - 15, 220 - systemIconImage.getHeight() + 3, 0);
			break;

		case 15:
			// Message pages over a cleared screen.
			GraphicsUtil.clearScreen(g, 0);
			// Option 15 fills pager text through game.title.drawMessage, and moveUp and moveDown
			// page through it here.
			game.title.drawReturnMenu(g, true);
			break;
		}
	}

	// Move selection up.
	private void moveUp()
	{
		// Cyclic lists (buttons, skill slots, system options, shop choice, music) wrap to the
		// other end. Item lists stop at their ends.
		switch(this.state)
		{
		default:
			break;

		case 0:
			// Move bottom-button selection up.
			if(this.selectedIndex <= 0)
				this.selectedIndex = this.buttonIds.length - 1;
			else
				this.selectedIndex--;
			break;

		case 2:
			// Scroll item list up.
			if(game.world.hero.items.size() > 0)
				if(this.itemIndex <= 0)
					this.itemIndex = 0;
				else
					this.itemIndex--;
			break;

		case 3:
			// Move skill slot selection up.
			if(this.slotIndex <= 0)
				this.slotIndex = game.world.hero.skillCount - 1;
			else
				this.slotIndex--;
			break;

		case 5:
			// Move system submenu selection up.
			if(this.optionIndex <= 0)
				this.optionIndex = this.optionIds.length - 1;
			else
				this.optionIndex--;
			break;

		case 6:
			// Move shop buy/sell selection up.
			if(this.choiceIndex <= 0)
				this.choiceIndex = 1;
			else
				this.choiceIndex--;
			break;

		case 7:
			// Scroll buy list up.
			if(this.shopIndex <= 0)
				this.shopIndex = 0;
			else
				this.shopIndex--;
			break;

		case 8:
			// Scroll sell inventory up.
			if(game.world.hero.items.size() > 0)
				if(this.bagIndex <= 0)
					this.bagIndex = 0;
				else
					this.bagIndex--;
			break;

		case 12:
			// Move music submenu selection up.
			if(this.musicIndex <= 0)
				this.musicIndex = 1;
			else
				this.musicIndex--;
			break;

		case 15:
			// Message: previous row.
			game.pager.prevRow(true);
			break;
		}
	}

	// Move selection down.
	private void moveDown()
	{
		switch(this.state)
		{
		default:
			break;

		case 0:
			// Move bottom-button selection down.
			if(this.selectedIndex >= this.buttonIds.length - 1)
				this.selectedIndex = 0;
			else
				this.selectedIndex++;
			break;

		case 2:
			// Scroll item list down.
			if(game.world.hero.items.size() > 0)
				if(this.itemIndex >= game.world.hero.items.size() - 1)
					this.itemIndex = game.world.hero.items.size() - 1;
				else
					this.itemIndex++;
			break;

		case 3:
			// Move skill slot selection down.
			if(this.slotIndex >= game.world.hero.skillCount - 1)
				this.slotIndex = 0;
			else
				this.slotIndex++;
			break;

		case 5:
			// Move system submenu selection down.
			if(this.optionIndex >= this.optionIds.length - 1)
				this.optionIndex = 0;
			else
				this.optionIndex++;
			break;

		case 6:
			// Move shop buy/sell selection down.
			if(this.choiceIndex >= 1)
				this.choiceIndex = 0;
			else
				this.choiceIndex++;
			break;

		// The buy list is shopItems, so the cap is shopItems.size() - 1. With the constructor's 11
		// entries, that is 10.
		case 7:
			// Scroll buy list down.
			if(this.shopIndex >= this.shopItems.size() - 1)
				this.shopIndex = this.shopItems.size() - 1;
			else
				this.shopIndex++;
			break;

		case 8:
			// Scroll sell inventory down.
			if(game.world.hero.items.size() > 0)
				if(this.bagIndex >= game.world.hero.items.size() - 1)
					this.bagIndex = game.world.hero.items.size() - 1;
				else
					this.bagIndex++;
			break;

		case 12:
			// Move music submenu selection down.
			if(this.musicIndex >= 1)
				this.musicIndex = 0;
			else
				this.musicIndex++;
			break;

		case 15:
			// Message: next row.
			game.pager.nextRow(true);
			break;
		}
	}

	// Confirm the current menu selection.
	private void confirmAction(int chapter)
	{
		// The chapter argument comes from game.world.stage in onKey and matters only for the goal
		// text of button 4.
		switch(this.state)
		{
		default:
			break;

		case 0:
			// Open selected bottom-button submenu.
			this.state = this.buttonIds[this.selectedIndex];
			if(this.buttonIds[this.selectedIndex] == 4)
			{
				String goalText;
				switch(chapter)
				{
				default:
					goalText = " ";
					break;

				case 6:
					goalText = "\u201c\u524d\u5f80\u3010\u5e7d\u51a5\u6d1e\u3011\u6d88\u706d\u6811\u7cbe\u201d";
					break;

				case 3:
				case 4:
					goalText = "\u524d\u5f80\u3010\u5c71\u6d1e\u3011\u6d88\u706d\u8718\u86db";
					break;

				case 1:
					goalText = "\u524d\u5f80\u3010\u98d8\u6e3a\u5c71\u3011\u8425\u6551\u5c0f\u6a31";
					break;

				case 0:
					goalText = "\u524d\u5f80\u3010\u7136\u5ead\u6751\u3011\u5bfb\u627e\u5c0f\u6a31";
					break;

				case 8:
					goalText = "\u524d\u5f80\u3010\u79e6\u738b\u5bab\u3011\u8425\u6551\u5c0f\u6a31";
					break;
				}
				// The row count from countRows both sizes the window and centres it vertically.
				// With 2 rows of 16 pixels, the window opens at (220 - 32) / 2 = 94 and the text
				// starts 4 pixels lower. Unlisted chapters get a single space.
				game.pager.setText(goalText, 0, (220 - game.pager.countRows(goalText, 176) * game.pager.getRowHeight()) / 2 + 4, 176, game.pager.countRows(goalText, 176), false);
				game.openWindow(0, (220 - game.pager.countRows(goalText, 176) * game.pager.getRowHeight()) / 2, 176, game.pager.countRows(goalText, 176) * game.pager.getRowHeight());
				break;
			}
			if(this.buttonIds[this.selectedIndex] == 1)
			{
				// This hero window spans x 20 to 156, the right edge that drawHeroPage's columnW =
				// 156 - textX - 5 is measured from.
				game.openWindow(20, 53, 136, 114);
				break;
			}
			if(this.buttonIds[this.selectedIndex] == 3 || this.buttonIds[this.selectedIndex] == 2)
			{
				// Item and skill pages share this window, from y 26 to 193, which holds their
				// headers at y 30 and footers ending at 189.
				game.openWindow(20, 26, 136, 167);
			}
			break;

		case 2:
			// Use selected item.
			if(game.zoomDone && game.world.hero.items.size() > 0)
			{
				// After use, the selection returns to the first slot, which stays a valid index
				// whatever useItem does to the list.
				game.world.hero.useItem(this.itemIndex);
				this.itemIndex = 0;
			}
			break;

		case 5:
			// Confirm system submenu.
			this.state = this.optionIds[this.optionIndex];
			switch(this.state)
			{
			default:
				break;

			case 11:
				// The state stays 11, which paint does not draw and goBack maps back to 5.
				Midlet.is_gamerun = false;
				break;

			// Option 13 only closes the menu, with the same resets as goBack from state 0.
			case 13:
				this.state = -1;
				this.selectedIndex = 0;
				this.itemIndex = 0;
				this.optionIndex = 0;
				this.slotIndex = 0;
				this.choiceIndex = 0;
				BattleScene.menuOpen = false;
				break;

			case 12:
				this.musicIndex = 0;
				break;

			case 14:
				// Close the menu and switch scenes with action 5.
				if(GameCanvas.musicOn)
					game.world.map.releaseMusic(MapScene.mapId);
				this.state = -1;
				this.selectedIndex = 0;
				this.itemIndex = 0;
				this.optionIndex = 0;
				this.slotIndex = 0;
				this.choiceIndex = 0;
				BattleScene.menuOpen = false;
				// The scene manager is reset and made current before nextAction is stored, so it
				// runs action 5 next. Option 9 below does the same with 7, and option 10 with 8.
				game.sceneManager.reset();
				game.sceneManager.resetOffset();
				game.currentScene = game.sceneManager;
				game.sceneManager.nextAction = 5;
				break;

			case 15:
				game.title.drawMessage(game.texts[0], true);
				break;

			case 9:
				// Switch scenes with action 7 and close the menu.
				game.sceneManager.reset();
				game.sceneManager.resetOffset();
				game.currentScene = game.sceneManager;
				game.sceneManager.nextAction = 7;
				this.state = -1;
				this.selectedIndex = 0;
				this.itemIndex = 0;
				this.optionIndex = 0;
				this.slotIndex = 0;
				this.choiceIndex = 0;
				BattleScene.menuOpen = false;
				break;

			case 10:
				// Switch scenes with action 8 and close the menu.
				if(GameCanvas.musicOn)
					game.world.map.releaseMusic(MapScene.mapId);
				game.sceneManager.reset();
				game.sceneManager.resetOffset();
				game.currentScene = game.sceneManager;
				game.sceneManager.nextAction = 8;
				this.state = -1;
				this.selectedIndex = 0;
				this.itemIndex = 0;
				this.optionIndex = 0;
				this.slotIndex = 0;
				this.choiceIndex = 0;
				BattleScene.menuOpen = false;
				break;
			}
			break;

		case 6:
			// Open shop category.
			if(game.zoomDone)
			{
				// The window for the buy or sell page is opened here. goBack from states 7 and 8
				// reopens the two-row shop window.
				game.openWindow(20, 26, 136, 167);
				switch(this.choiceIndex)
				{
				default:
					break;

				case 0:
					this.state = 7;	// buy
					break;

				case 1:
					this.state = 8;	// sell
					break;
				}
			}
			break;

		case 7:
			// Buy selected item.
			if(game.zoomDone)
				game.world.hero.buyItem(new Hero2(((Hero2)this.shopItems.elementAt(this.shopIndex)).id));
			break;

		case 8:
			// Sell selected item.
			if(game.zoomDone && game.world.hero.items.size() > 0)
			{
				// As with using an item, the selection goes back to slot 0 after a sale.
				game.world.hero.sellItem(this.bagIndex);
				this.bagIndex = 0;
			}
			break;

		case 12:
			// Music toggle.
			if(this.musicIndex == 0)
			{
				// musicIndex 0 turns music on and 1 turns it off. Each branch acts only on a change,
				// so repeated confirms neither restart nor release the music twice.
				if(!GameCanvas.musicOn)
				{
					GameCanvas.musicOn = true;
					game.world.map.playMusic(MapScene.mapId);
				}
			}
			else
			if(GameCanvas.musicOn)
			{
				GameCanvas.musicOn = false;
				game.world.map.releaseMusic(MapScene.mapId);
			}
			break;
		}
		// Every confirm, whatever the state, ends with a garbage-collection request.
		System.gc();
	}

	// Cancel/back off within the menu.
	private void goBack()
	{
		// Windowed pages step back only once game.zoomDone is true. The system list and its option
		// pages (5 and 9 to 15) step back at once.
		switch(this.state)
		{
		default:
			break;

		// Resets every selection except bagIndex, shopIndex and musicIndex. Those are reset when
		// their own page is left or entered.
		case 0:
		case 6:		// Close the menu.
			if(game.zoomDone)
			{
				this.state = -1;
				this.selectedIndex = 0;
				this.itemIndex = 0;
				this.optionIndex = 0;
				this.slotIndex = 0;
				this.choiceIndex = 0;
				BattleScene.menuOpen = false;
			}
			break;

		case 1:
		case 2:
		case 3:
		case 4:		// Return to bottom-button menu.
			// Going back from a detail page changes only state and opens no window.
			if(game.zoomDone)
				this.state = 0;
			break;

		case 9:
		case 10:
		case 11:
		case 12:
		case 15:
			// Return to system submenu.
			this.state = 5;
			break;

		case 5:
			// Return to bottom-button menu.
			this.state = 0;
			break;

		case 7:
		case 8:
			// Return to shop menu.
			if(game.zoomDone)
			{
				this.state = 6;
				this.bagIndex = 0;
				this.shopIndex = 0;
				// The shop window is rebuilt as the bottom two pager rows. With a 16-pixel row
				// height it starts at y 188 and is 32 tall, matching the rows paint draws for
				// state 6.
				game.openWindow(0, 220 - game.pager.getRowHeight() * 2, 176, game.pager.getRowHeight() * 2);
			}
			break;
		}
	}

	// Draws a bottom-bar button or a system option label.
	public final void drawButton(Graphics g, int type, int x, int y, int width, boolean select)
	{
		// Types 9 to 15 draw one systemFontImage row and ignore select. Types 1 to 5 draw one
		// column of bottonImage. Any other type draws nothing.
		switch(type)
		{
		default:
			break;

	    case 9:
			// System option label, strip row 1.
	    	g.setClip(x, y, width, systemFontImage.getHeight() / 7);
	    	// Moving the image up by one row height puts row 1 of the strip inside the one-row
	    	// clip. The other label cases work the same way with their own row.
	    	g.drawImage(systemFontImage, x, y - systemFontImage.getHeight() / 7 * 1, 0);
	    	break;

	    case 10:
			// System option label, strip row 2.
       		g.setClip(x, y, width, systemFontImage.getHeight() / 7);
        	g.drawImage(systemFontImage, x, y - systemFontImage.getHeight() / 7 * 2, 0);
        	break;
           
        case 11:
			// System option label, strip row 6.
    		g.setClip(x, y, width, systemFontImage.getHeight() / 7);
    		g.drawImage(systemFontImage, x, y - systemFontImage.getHeight() / 7 * 6, 0);
    		break;

    	case 12:
    		// System option label, strip row 4.
    		g.setClip(x, y, width, systemFontImage.getHeight() / 7);
    		g.drawImage(systemFontImage, x, y - systemFontImage.getHeight() / 7 * 4, 0);
    break;

    	case 13:
    		// System option label, strip row 0.
    		g.setClip(x, y, width, systemFontImage.getHeight() / 7);
    		g.drawImage(systemFontImage, x, y, 0);
    break;

    	case 14:
    		// System option label, strip row 5.
    		g.setClip(x, y, width, systemFontImage.getHeight() / 7);
    		g.drawImage(systemFontImage, x, y - systemFontImage.getHeight() / 7 * 5, 0);
    break;

    	case 15:
    		// System option label, strip row 3.
    		g.setClip(x, y, width, systemFontImage.getHeight() / 7);
    		g.drawImage(systemFontImage, x, y - systemFontImage.getHeight() / 7 * 3, 0);
    break;

    	case 1:
			// Bottom-button strip: hero details.
    		if(select)
    		{
    			// A selected button is drawn half its height higher with a full-height clip, so it
    			// rises above the row. The cursor goes 13 pixels left of it and 8 below the raised
    			// top.
    			g.setClip(x, y - bottonImage.getHeight() / 2, width, bottonImage.getHeight());
    			g.drawImage(bottonImage, x, y - bottonImage.getHeight() / 2, 0);
    			g.setClip(x - 13, y - bottonImage.getHeight() / 2 + 8, cursorImage.getWidth(), cursorImage.getHeight());
    			g.drawImage(cursorImage, x - 13, y - bottonImage.getHeight() / 2 + 8, 0);
    			break;
    		} else
    		if(!select)
    		{
				g.setClip(x, y, width, bottonImage.getHeight());
				g.drawImage(bottonImage, x, y, 0);
    		}
    		break;
    		
		case 2:
			// Bottom-button strip: items.
    		if(select)
    		{
    			g.setClip(x, y - bottonImage.getHeight() / 2, width, bottonImage.getHeight());
    			// The image shifts left by two widths, so column 2 of the strip fills the clip at
    			// x.
    			g.drawImage(bottonImage, x - width * 2, y - bottonImage.getHeight() / 2, 0);
    			g.setClip(x - 13, y - bottonImage.getHeight() / 2 + 8, cursorImage.getWidth(), cursorImage.getHeight());
    			g.drawImage(cursorImage, x - 13, y - bottonImage.getHeight() / 2 + 8, 0);
    			break;
    		} else
    		if(!select)
    		{
				g.setClip(x, y, width, bottonImage.getHeight());
				g.drawImage(bottonImage, x - width * 2, y, 0);
    		}
			break;

		case 3:
			// Bottom-button strip: skills.
    		if(select)
    		{
    			g.setClip(x, y - bottonImage.getHeight() / 2, width, bottonImage.getHeight());
    			g.drawImage(bottonImage, x - width, y - bottonImage.getHeight() / 2, 0);
    			g.setClip(x - 13, y - bottonImage.getHeight() / 2 + 8, cursorImage.getWidth(), cursorImage.getHeight());
    			g.drawImage(cursorImage, x - 13, y - bottonImage.getHeight() / 2 + 8, 0);
    			break;
    		} else
    		if(!select)
    		{
				g.setClip(x, y, width, bottonImage.getHeight());
				g.drawImage(bottonImage, x - width, y, 0);
    		}
			break;
			
		case 4:
			// Bottom-button strip: current goal.
    		if(select)
    		{
    			g.setClip(x, y - bottonImage.getHeight() / 2, width, bottonImage.getHeight());
    			g.drawImage(bottonImage, x - width * 3, y - bottonImage.getHeight() / 2, 0);
    			g.setClip(x - 13, y - bottonImage.getHeight() / 2 + 8, cursorImage.getWidth(), cursorImage.getHeight());
    			g.drawImage(cursorImage, x - 13, y - bottonImage.getHeight() / 2 + 8, 0);
    			break;
    		} else
    		if(!select)
    		{
				g.setClip(x, y, width, bottonImage.getHeight());
				g.drawImage(bottonImage, x - width * 3, y, 0);
    		}
			break;

		case 5:
			// Bottom-button strip: system.
    		if(select)
    		{
    			g.setClip(x, y - bottonImage.getHeight() / 2, width, bottonImage.getHeight());
    			g.drawImage(bottonImage, x - width * 4, y - bottonImage.getHeight() / 2, 0);
    			g.setClip(x - 13, y - bottonImage.getHeight() / 2 + 8, cursorImage.getWidth(), cursorImage.getHeight());
    			g.drawImage(cursorImage, x - 13, y - bottonImage.getHeight() / 2 + 8, 0);
    			break;
    		} else
    		if(!select)
    		{
				g.setClip(x, y, width, bottonImage.getHeight());
				g.drawImage(bottonImage, x - width * 4, y, 0);
    		}
			break;
		}
	}

	// Animated pointer and label at the left and/or right end of a footer bar.
	private void drawSideArrows(Graphics g, int x, int y, int width, int leftType, int rightType, boolean leftOn, boolean rightOn)
	{
		// Both offsets start at 0 and are set below from the type arguments.
		int leftY = 0;
		int rightY = 0;
		if(this.animFrame >= 5)
			this.animFrame = 0;
		else
			this.animFrame++;
		if(leftOn)
		{
			// The type picks a bottonFontImage row. Type 0 is row 0, 1 shifts up one third of the
			// height, and 2 shifts up the height minus a third. With a 30-pixel image, type 2
			// shifts up 20.
			switch(leftType)
			{
			default:
				break;

			case 0:
				leftY = y;
				break;

			case 1:
				leftY = y - bottonFontImage.getHeight() / 3;
				break;

			case 2:
				leftY = y - (bottonFontImage.getHeight() - bottonFontImage.getHeight() / 3);
				break;
			}
			// The left pointer starts at x + 2 and its label at x + 12. The pointer slides right
			// by animFrame.
			int arrowX = x + 2;
			int fontX = x + 12;
			g.setClip(arrowX + animFrame, y, pointerImage.getWidth(), pointerImage.getHeight());
			g.drawImage(pointerImage, arrowX + animFrame, y, 0);
			g.setClip(fontX, y, bottonFontImage.getWidth(), bottonFontImage.getHeight() / 3);
			g.drawImage(bottonFontImage, fontX, leftY, 0);
		}
		if(rightOn)
		{
			switch(rightType)
			{
			case 0:
				rightY = y;
				break;

			case 1:
				rightY = y - bottonFontImage.getHeight() / 3;
				break;

			case 2:
				rightY = y - (bottonFontImage.getHeight() - bottonFontImage.getHeight() / 3);
				break;
			}
			// The right label ends 4 pixels before x + width, and its pointer starts 12 pixels
			// left of the label.
			int arrowX = x + width - bottonFontImage.getWidth() - 16;
			int fontX = x + width - bottonFontImage.getWidth() - 4;
			g.setClip(arrowX + animFrame, y, pointerImage.getWidth(), pointerImage.getHeight());
			g.drawImage(pointerImage, arrowX + animFrame, y, 0);
			g.setClip(fontX, y, bottonFontImage.getWidth(), bottonFontImage.getHeight() / 3);
			g.drawImage(bottonFontImage, fontX, rightY, 0);
		}
	}

	// Hero details.
	private void drawHeroPage(Graphics g)
	{
		// The text column starts just right of the role image and runs to x 151. With a 40-pixel
		// role image, textX is 67 and columnW is 84.
		final int textW = 127;
		int textX = 26 + roleImage.getWidth() + 1;
		int columnW = 156 - textX - 5;

		game.drawWindow(g, 0x988767);
		// Only the window is drawn until game.zoomDone, so the page contents appear after it.
		if(!game.zoomDone)
			return;

		int headerY = 57;
		int headerX = 24;
		game.drawButton(g, headerX, headerY, textW, fontImage.getHeight() / 3 + 3, 1);
		int fontX = (176 - fontImage.getWidth()) / 2;
		g.setClip(fontX, headerY + 2, fontImage.getWidth(), fontImage.getHeight() / 3);
		g.drawImage(fontImage, fontX, headerY + 2, 0);

		int rolePanelY = 79;
		int rolePanelX = 26;
		g.setClip(rolePanelX, rolePanelY, roleImage.getWidth(), roleImage.getHeight());
		g.drawImage(roleImage, rolePanelX, rolePanelY, 0);

		game.drawButton(g, textX, rolePanelY - 2, columnW, fontImage.getHeight() / 3 + 3, 1);
		int nameX = (columnW - roleNameImage.getWidth()) / 2 + textX;
		int nameY = rolePanelY + 2;
		g.setClip(nameX, nameY, roleNameImage.getWidth(), roleNameImage.getWidth());
		g.drawImage(roleNameImage, nameX, nameY, 0);

		// The HP bar starts 3 pixels below the name plate, which is fontImage.getHeight() / 3 + 3
		// tall. The MP bar is 21 pixels lower, and the money bar 18 below that.
		drawBloodBar(g, textX, rolePanelY - 2 + fontImage.getHeight() / 3 + 6, true);
		drawBloodBar(g, textX, rolePanelY - 2 + fontImage.getHeight() / 3 + 27, false);
		drawMoneyBar(g, textX + 1, rolePanelY - 2 + fontImage.getHeight() / 3 + 45);

		game.drawButton(g, headerX, 163 - (fontImage.getHeight() / 3 + 3), textW, fontImage.getHeight() / 3 + 3, 1);
		// The hero page shows only the right footer label, row 0, and no left arrow.
		drawSideArrows(g, 26, 164 - (fontImage.getHeight() / 3 + 3) + 1, textW, 0, 0, false, true);
	}

	// HP (isHp == true) or MP value with its gauge.
	private void drawBloodBar(Graphics g, int x, int y, boolean isHp)
	{
		if(isHp)
		{
			game.drawButton(g, x, y, 18, 13, 3);
			g.setClip(x + 3, y + 4, bloodNameImage.getWidth(), bloodNameImage.getHeight() / 2);
			g.drawImage(bloodNameImage, x + 3, y + 4, 0);
			// With offset 5, the current value's ones digit sits at x + 35, ending before the
			// slash at x + 40.
			drawNumber(g, bloodNumImage, game.world.hero.energy, x + 20, y + 2, 4, 5);
			g.setClip(x + 30 + 8 + 2, y + 2, bloodSlashImage.getWidth(), bloodSlashImage.getHeight());
			g.drawImage(bloodSlashImage, x + 30 + 8 + 2, y + 2, 0);
			// For a maximum under 1000, the number starts 4 pixels further left. Its hundreds
			// digit, drawn at start + 5, then begins 1 pixel after the slash, close to where a
			// four-digit first digit starts, right after the slash.
			if(game.world.hero.maxEnergy / 1000 == 0)
				drawNumber(g, bloodNumImage, game.world.hero.maxEnergy, x + 30 + 4 + 1 + bloodSlashImage.getWidth() + 1, y + 2, 4, 5);
			else
				drawNumber(g, bloodNumImage, game.world.hero.maxEnergy, x + 30 + 8 + 1 + bloodSlashImage.getWidth() + 1, y + 2, 4, 5);
			g.setColor(0);
			// A 44 by 5 black frame lies behind the 42 by 3 gauge drawn inside it at x + 21, y +
			// 9.
			g.setClip(x + 20, y + 8, 44, 5);
			g.fillRect(x + 20, y + 8, 44, 5);
			g.setColor(0xf90320);
			// The clip scales the gauge, not the fill. The fill is always 42 wide, and the clip
			// cuts it to energy*42/maxEnergy. Example: energy 30 of maxEnergy 120 shows 10 pixels.
			// maxEnergy must be non-zero, and an energy above maxEnergy is still held to 42 pixels
			// by the fill width.
			g.setClip(x + 21, y + 9, game.world.hero.energy * 42 / game.world.hero.maxEnergy, 3);
			g.fillRect(x + 21, y + 9, 42, 3);
			return;
		}
		game.drawButton(g, x, y, 18, 13, 3);
		g.setClip(x + 3, y + 4, bloodNameImage.getWidth(), bloodNameImage.getHeight() / 2);
		// The MP label uses row 1 of bloodNameImage. The gauge below uses power and maxPower in
		// the same way as the HP branch, and maxPower must not be zero.
		g.drawImage(bloodNameImage, x + 3, y + 4 - bloodNameImage.getHeight() / 2, 0);
		drawNumber(g, bloodNumImage, game.world.hero.power, x + 20, y + 2, 4, 5);
		g.setClip(x + 30 + 8 + 2, y + 2, bloodSlashImage.getWidth(), bloodSlashImage.getHeight());
		g.drawImage(bloodSlashImage, x + 30 + 8 + 2, y + 2, 0);
		if(game.world.hero.maxPower / 1000 == 0)
			drawNumber(g, bloodNumImage, game.world.hero.maxPower, x + 30 + 4 + 1 + bloodSlashImage.getWidth() + 1, y + 2, 4, 5);
		else
			drawNumber(g, bloodNumImage, game.world.hero.maxPower, x + 30 + 8 + 1 + bloodSlashImage.getWidth() + 1, y + 2, 4, 5);
		g.setColor(0);
		g.setClip(x + 20, y + 8, 44, 5);
		g.fillRect(x + 20, y + 8, 44, 5);
		g.setColor(0x031af9);
		g.setClip(x + 21, y + 9, game.world.hero.power * 42 / game.world.hero.maxPower, 3);
		g.fillRect(x + 21, y + 9, 42, 3);
	}

	// Money counter bar.
	private void drawMoneyBar(Graphics g, int x, int y)
	{
		g.setClip(x, y, moneyBgImage.getWidth(), moneyBgImage.getHeight());
		g.drawImage(moneyBgImage, x, y, 0);
		// With 8-pixel digits spaced 10 apart, the four columns run from base to base + 38. The
		// number therefore ends 6 pixels before the background's right edge.
		drawNumber(g, moneyNumImage, game.world.hero.gold, moneyBgImage.getWidth() - 40 - 4 + x, y, 8, 10);
	}

	// Draws up to four digits cut from a digit strip image.
	private static void drawNumber(Graphics g, Image src, int number, int x, int y, int step, int offset)
	{
		// The digit strip holds digits 0 to 9, each step pixels wide, with digit d at x offset d *
		// step. Zero and negative values draw a single 0 in the ones column.
		if(number <= 0)
		{
			g.setClip(x + offset * 3, y, step, src.getHeight());
			g.drawImage(src, x + offset * 3, y, 0);
			return;
		}
		// Digits are right-aligned in four columns offset pixels apart, with the ones digit at x +
		// 3 * offset. Example: 347 with offset 5 puts 3 at x + 5, 4 at x + 10 and 7 at x + 15,
		// each image shifted left by digit * step.
		if(number / 1000 == 0)
		{
			if(number / 100 == 0)
			{
				if(number / 10 == 0)
				{
					g.setClip(x + offset * 3, y, step, src.getHeight());
					g.drawImage(src, x + offset * 3 - number % 10 * step, y, 0);
					return;
				} else
				{
					g.setClip(x + offset * 2, y, step, src.getHeight());
					g.drawImage(src, x + offset * 2 - number / 10 * step, y, 0);
					g.setClip(x + offset * 3, y, step, src.getHeight());
					g.drawImage(src, x + offset * 3 - number % 10 * step, y, 0);
					return;
				}
			} else
			{
				g.setClip(x + offset, y, step, src.getHeight());
				g.drawImage(src, x + offset - number / 100 * step, y, 0);
				g.setClip(x + offset * 2, y, step, src.getHeight());
				g.drawImage(src, x + offset * 2 - number / 10 % 10 * step, y, 0);
				g.setClip(x + offset * 3, y, step, src.getHeight());
				g.drawImage(src, x + offset * 3 - number % 10 * step, y, 0);
				return;
			}
		} else
		{
			g.setClip(x, y, step, src.getHeight());
			g.drawImage(src, x - number / 1000 * step, y, 0);
			g.setClip(x + offset, y, step, src.getHeight());
			g.drawImage(src, x + offset - number / 100 % 10 * step, y, 0);
			g.setClip(x + offset * 2, y, step, src.getHeight());
			g.drawImage(src, x + offset * 2 - number / 10 % 10 * step, y, 0);
			g.setClip(x + offset * 3, y, step, src.getHeight());
			g.drawImage(src, x + offset * 3 - number % 10 * step, y, 0);
		}
	}

	// Skill setup.
	public final void drawMagicPage(Graphics g, boolean pointer, int slotIndex)
	{
		// Uses the same column geometry as drawHeroPage, but the header sits at y 30 and the role
		// panel at 45.
		final int textW = 127;
		int textX = 26 + roleImage.getWidth() + 1;
		int columnW = 156 - textX - 5;
		int headerY = 30;
		int headerX = 24;

		game.drawWindow(g, 0x988767);
		if(!game.zoomDone)
			return;

		game.drawButton(g, headerX, headerY, textW, fontImage.getHeight() / 3 + 3, 1);
		int fontX = (176 - fontImage.getWidth()) / 2;
		g.setClip(fontX, headerY + 2, fontImage.getWidth(), fontImage.getHeight() / 3);
		// Shifting up one third of the height shows header row 1.
		g.drawImage(fontImage, fontX, headerY + 2 - fontImage.getHeight() / 3, 0);

		int rolePanelY = 45;
		int rolePanelX = 26;
		g.setClip(rolePanelX, rolePanelY, roleImage.getWidth(), roleImage.getHeight());
		g.drawImage(roleImage, rolePanelX, rolePanelY, 0);

		game.drawButton(g, textX, rolePanelY, columnW, fontImage.getHeight() / 3 + 3, 1);
		int nameX = (columnW - roleNameImage.getWidth()) / 2 + textX;
		int nameY = rolePanelY + 2;
		g.setClip(nameX, nameY, roleNameImage.getWidth(), roleNameImage.getWidth());
		g.drawImage(roleNameImage, nameX, nameY, 0);

		for(int i = 0; i < game.world.hero.skillCount; i++)
		{
			// Each icon is a third of magicIconImage wide and spaced that width plus 5. The active
			// slot uses the lower row.
			if(slotIndex == i)
				drawMagicSlot(g, i, textX + 2 + (magicIconImage.getWidth() / 3 + 5) * i, rolePanelY + fontImage.getHeight() / 3 + 7, magicIconImage.getWidth() / 3, true);
			else
				drawMagicSlot(g, i, textX + 2 + (magicIconImage.getWidth() / 3 + 5) * i, rolePanelY + fontImage.getHeight() / 3 + 7, magicIconImage.getWidth() / 3, false);
		}

		game.drawButton(g, headerX, rolePanelY + roleImage.getHeight() + 3, textW, fontImage.getHeight() / 3 + 3, 1);
		// The name is centred in the 127-wide plate starting at x 24, at 20 + (127 - width) / 2 +
		// 4. Its row is slotIndex.
		drawMagicName(g, slotIndex, 20 + (textW - magicNameImage.getWidth()) / 2 + 4, rolePanelY + roleImage.getHeight() + 5, magicNameImage.getHeight() / 3);

		// The description starts one strip row (a quarter of magicShowImage) below the name plate.
		drawMagicShow(g, slotIndex, 28, rolePanelY + roleImage.getHeight() + 3 + (fontImage.getHeight() / 3 + 3) + magicShowImage.getHeight() / 4, magicShowImage.getHeight() / 4);

		int arrowY = 189 - (fontImage.getHeight() / 3 + 3);
		int arrowX = headerX + 2;
		game.drawButton(g, headerX, arrowY, textW, fontImage.getHeight() / 3 + 3, 1);
		// The left label (row 1) appears only when pointer is true. paint passes false.
		drawSideArrows(g, arrowX, arrowY + 2, textW, 1, 0, pointer, true);
	}

	// Skill icon slot.
	private void drawMagicSlot(Graphics g, int index, int x, int y, int w, boolean active)
	{
		// The clip is one icon wide and half the image tall. Shifting left by w * index selects
		// the column, and shifting up half the height selects the active row.
		g.setClip(x, y, w, magicIconImage.getHeight() / 2);
		if(active)
			g.drawImage(magicIconImage, x - w * index, y - magicIconImage.getHeight() / 2, 0);
		else
			g.drawImage(magicIconImage, x - w * index, y, 0);
	}

	// Skill name label.
	private void drawMagicName(Graphics g, int row, int x, int y, int h)
	{
		g.setClip(x, y, magicNameImage.getWidth(), h);
		g.drawImage(magicNameImage, x, y - h * row, 0);
	}

	// Skill info rows and value.
	private void drawMagicShow(Graphics g, int row, int x, int y, int h)
	{
		// The cost number goes 3 pixels below the row-0 line drawn at y + h + 3, and 32 pixels to
		// the right.
		int costY = y + h + 6;
		int costX = x + 32;
		g.setClip(x, y, magicShowImage.getWidth(), h);
		// Each slot's text is row+1 of the four rows of magicShowImage. The line under it always
		// shows row 0, followed by skillStats[row][1].
		g.drawImage(this.magicShowImage, x, y - h * (row + 1), 0);
		g.setClip(x, y + h + 3, magicShowImage.getWidth(), h);
		g.drawImage(magicShowImage, x, y + h + 3, 0);
		drawNumber(g, bloodNumImage, game.world.hero.skillStats[row][1], costX, costY, 4, 5);
	}

	// Item inventory (use/buy/sell).
	public final void drawItemPage(Graphics g, int selIndex, boolean buying, int mode)
	{
		int textW = 127;
		int textX = 26 + roleImage.getWidth() + 1;
		int headerY = 30;
		int headerX = 24;

		game.drawWindow(g, 0x988767);
		if(!game.zoomDone)
			return;

		game.drawButton(g, headerX, headerY, textW, fontImage.getHeight() / 3 + 3, 1);
		int fontX = (176 - fontImage.getWidth()) / 2;
		g.setClip(fontX, headerY + 2, fontImage.getWidth(), fontImage.getHeight() / 3);
		// Shifting up two thirds of the height shows header row 2.
		g.drawImage(fontImage, fontX, headerY + 2 - fontImage.getHeight() / 3 * 2, 0);

		// A dark 128-wide band just under the header holds the money bar.
		g.setColor(0x5c4e42);
		g.setClip(headerX, headerY + fontImage.getHeight() / 3 + 4, 128, fontImage.getHeight() / 3);
		g.fillRect(headerX, headerY + fontImage.getHeight() / 3 + 4, 128, fontImage.getHeight() / 3);

		drawMoneyBar(g, textX + 6, headerY + fontImage.getHeight() / 3 + 5);

		// The name plate sits 16 pixels below two grid rows counted from y 45. The inner frame
		// below is placed 2 pixels lower.
		int itemY = 45 + (itemCurImage.getHeight() + 3) * 2 + 16;
		game.drawButton(g, headerX, itemY, textW, 22, 1);
		int frameW = 123;
		int frameH = 18;
		int frameX = 26;
		int frameY = 45 + (itemCurImage.getHeight() + 3) * 2 + 18;
		game.drawButton(g, frameX, frameY, frameW, frameH, 3);

		// The grid is 2 rows by 7 columns, so 14 cells. Each cell is half of itemCurImage wide,
		// stepped that width plus 1 across and the image height plus 3 down.
		drawItemGrid(g, selIndex, 26, 30 + (fontImage.getHeight() / 3 + 4) * 2, 2, 7, itemCurImage.getWidth() / 2, itemCurImage.getWidth() / 2 + 1, itemCurImage.getHeight() + 3, buying);
		// The name row, a eleventh of itemNameImage, is centred vertically in the 22-pixel plate.
		drawSelectedName(g, selIndex, 20 + (textW - itemNameImage.getWidth()) / 2 + 4, (45 + (itemCurImage.getHeight() + 3) * 2 + 16) + (22 - itemNameImage.getHeight() / 11) / 2 + 1, itemNameImage.getHeight() / 11, buying);
		// Each stat row is a third of itemShowImage tall, and the price line sits one row plus 8
		// pixels below the stat line.
		drawItemStats(g, selIndex, 28, 45 + (itemCurImage.getHeight() + 3) * 2 + 46, itemShowImage.getHeight() / 3, itemShowImage.getHeight() / 3 + 8, buying);

		int arrowY = 189 - (fontImage.getHeight() / 3 + 3);
		int arrowX = headerX + 2;
		game.drawButton(g, headerX, arrowY, textW, fontImage.getHeight() / 3 + 3, 1);
		// Mode 0 (using items) shows footer row 1 on the left. The shop modes show row 2. The
		// right side always shows row 0.
		if(mode != 0)
			drawSideArrows(g, arrowX, arrowY + 2, textW, 2, 0, true, true);
		else
			drawSideArrows(g, arrowX, arrowY + 2, textW, 1, 0, true, true);
	}

	// Item list grid.
	private void drawItemGrid(Graphics g, int selIndex, int x, int y, int rows, int cols, int iconW, int stepX, int stepY, boolean buying)
	{
		// entryIndex counts cells in row-major order only while the list has entries, so the
		// selected cell is at row selIndex / 7, column selIndex % 7. Example: 9 is row 1, column
		// 2.
		int entryIndex = 0;
		for(int r = 0; r < rows; r++)
		{
			for(int c = 0; c < cols; c++)
			{
				g.setClip(x + stepX * c, y + stepY * r, iconW, itemCurImage.getHeight());
				if(buying)
				{
					if(this.shopItems.size() != 0)
					{
						// The selected cell shows column 1 of itemCurImage, shifted left by one
						// cell width.
						if(selIndex == entryIndex)
							g.drawImage(itemCurImage, x + stepX * c - iconW, y + stepY * r, 0);
						else
							g.drawImage(itemCurImage, x + stepX * c, y + stepY * r, 0);
						// Every cell gets a frame, but icons are drawn only for indexes below the
						// list size.
						if(entryIndex < this.shopItems.size())
							drawItemSlot(g, entryIndex, x + stepX * c, y + stepY * r, iconW, buying);
						entryIndex++;
					} else
					{
						g.drawImage(itemCurImage, x + stepX * c, y + stepY * r, 0);
					}
					continue;
				}
				if(game.world.hero.items.size() != 0)
				{
					if(selIndex == entryIndex)
						g.drawImage(itemCurImage, x + stepX * c - iconW, y + stepY * r, 0);
					else
						g.drawImage(itemCurImage, x + stepX * c, y + stepY * r, 0);
					if(entryIndex < game.world.hero.items.size())
						drawItemSlot(g, entryIndex, x + stepX * c, y + stepY * r, iconW, buying);
					entryIndex++;
					continue;
				}
				// With an empty bag, every cell gets a plain frame and no cell is marked as
				// selected.
				g.drawImage(itemCurImage, x + stepX * c, y + stepY * r, 0);
			}
		}
	}

	// Item slot icon.
	private void drawItemSlot(Graphics g, int index, int x, int y, int w, boolean buying)
	{
		if(buying)
		{
			if(this.shopItems.size() != 0)
			{
				g.setClip(x, y, w, itemIconImage.getHeight());
				// kind picks the icon column. The count digits sit at x - 4 with offset 5, so the
				// ones digit lands at x + 11, 1 pixel above the icon's bottom edge.
				g.drawImage(itemIconImage, x - ((Hero2)this.shopItems.elementAt(index)).kind * w, y, 0);
				drawNumber(g, itemNumImage, ((Hero2)this.shopItems.elementAt(index)).count, x - 4, y + itemIconImage.getHeight() - itemNumImage.getHeight() - 1, 5, 5);
			}
		} else
		if(game.world.hero.items.size() != 0)
		{
			g.setClip(x, y, w, itemIconImage.getHeight());
			g.drawImage(itemIconImage, x - ((Hero2)game.world.hero.items.elementAt(index)).kind * w, y, 0);
			drawNumber(g, itemNumImage, ((Hero2)game.world.hero.items.elementAt(index)).count, x - 4, y + itemIconImage.getHeight() - itemNumImage.getHeight() - 1, 5, 5);
		}
	}

	// Item stat rows.
	private void drawItemStats(Graphics g, int index, int x, int y, int h, int priceOffset, boolean buying)
	{
		if(buying)
		{
			if(this.shopItems.size() == 0)
				return;
			
			// mode picks the stat rows. Mode 0 shows energyGain on strip row 1, mode 1 shows
			// powerGain on row 2, and mode 2 shows both side by side, with the second pair shifted
			// by the strip width plus 40. Any other mode shows only the price line, drawn priceOffset lower
			// from strip row 0.
			int mode = ((Hero2)this.shopItems.elementAt(index)).mode;
			{
				// The price line is drawn first, from strip row 0, followed by the plus sign and
				// the price number.
				g.setClip(x, y + priceOffset, itemShowImage.getWidth(), h);
				g.drawImage(itemShowImage, x, y + priceOffset, 0);
				g.setClip(x + itemShowImage.getWidth() + 5, y + priceOffset + (h - addImage.getHeight()) / 2, addImage.getWidth(), addImage.getHeight());
				g.drawImage(addImage, x + itemShowImage.getWidth() + 5, y + priceOffset + (h - addImage.getHeight()) / 2, 0);
				drawNumber(g, bloodNumImage, ((Hero2)this.shopItems.elementAt(index)).price, x + itemShowImage.getWidth() + 10, y + priceOffset + (h - bloodNumImage.getHeight()) / 2, 4, 5);
				switch(mode)
				{
				default:
					return;

				case 1:
					g.setClip(x, y, itemShowImage.getWidth(), h);
					g.drawImage(itemShowImage, x, y - h * 2, 0);
					g.setClip(x + itemShowImage.getWidth() + 5, y + (h - addImage.getHeight()) / 2, addImage.getWidth(), addImage.getHeight());
					g.drawImage(addImage, x + itemShowImage.getWidth() + 5, y + (h - addImage.getHeight()) / 2, 0);
					drawNumber(g, bloodNumImage, ((Hero2)this.shopItems.elementAt(index)).powerGain, x + itemShowImage.getWidth() + 10, y + (h - bloodNumImage.getHeight()) / 2, 4, 5);
					return;

				case 0:
					g.setClip(x, y, itemShowImage.getWidth(), h);
					g.drawImage(itemShowImage, x, y - h, 0);
					g.setClip(x + itemShowImage.getWidth() + 5, y + (h - addImage.getHeight()) / 2, addImage.getWidth(), addImage.getHeight());
					g.drawImage(addImage, x + itemShowImage.getWidth() + 5, y + (h - addImage.getHeight()) / 2, 0);
					drawNumber(g, bloodNumImage, ((Hero2)this.shopItems.elementAt(index)).energyGain, x + itemShowImage.getWidth() + 10, y + (h - bloodNumImage.getHeight()) / 2, 4, 5);
					return;

				case 2:
					g.setClip(x, y, itemShowImage.getWidth(), h);
					g.drawImage(itemShowImage, x, y - h, 0);
					g.setClip(x + itemShowImage.getWidth() + 5, y + (h - addImage.getHeight()) / 2, addImage.getWidth(), addImage.getHeight());
					g.drawImage(addImage, x + itemShowImage.getWidth() + 5, y + (h - addImage.getHeight()) / 2, 0);
					drawNumber(g, bloodNumImage, ((Hero2)this.shopItems.elementAt(index)).energyGain, x + itemShowImage.getWidth() + 10, y + (h - bloodNumImage.getHeight()) / 2, 4, 5);
					g.setClip(x + (itemShowImage.getWidth() + 40), y, itemShowImage.getWidth(), h);
					g.drawImage(itemShowImage, x + (itemShowImage.getWidth() + 40), y - h * 2, 0);
					g.setClip(x + itemShowImage.getWidth() + 5 + (itemShowImage.getWidth() + 40), y + (h - addImage.getHeight()) / 2, addImage.getWidth(), addImage.getHeight());
					g.drawImage(addImage, x + itemShowImage.getWidth() + 5 + (itemShowImage.getWidth() + 40), y + (h - addImage.getHeight()) / 2, 0);
					drawNumber(g, bloodNumImage, ((Hero2)this.shopItems.elementAt(index)).powerGain, x + itemShowImage.getWidth() + 10 + (itemShowImage.getWidth() + 40), y + (h - bloodNumImage.getHeight()) / 2, 4, 5);
					return;
				}
			}
		}
		// Every path through the buying branch returns, so this bag branch runs only when buying
		// is false.
		if(game.world.hero.items.size() != 0)
		{
			int mode = ((Hero2)game.world.hero.items.elementAt(index)).mode;
			g.setClip(x, y + priceOffset, itemShowImage.getWidth(), h);
			g.drawImage(itemShowImage, x, y + priceOffset, 0);
			g.setClip(x + itemShowImage.getWidth() + 5, y + priceOffset + (h - addImage.getHeight()) / 2, addImage.getWidth(), addImage.getHeight());
			g.drawImage(addImage, x + itemShowImage.getWidth() + 5, y + priceOffset + (h - addImage.getHeight()) / 2, 0);
			// Bag entries show the price halved, while shop entries above show it as is.
			drawNumber(g, bloodNumImage, ((Hero2)game.world.hero.items.elementAt(index)).price / 2, x + itemShowImage.getWidth() + 10, y + priceOffset + (h - bloodNumImage.getHeight()) / 2, 4, 5);
			switch(mode)
			{
			default:
				return;

			case 1:
				g.setClip(x, y, itemShowImage.getWidth(), h);
				g.drawImage(itemShowImage, x, y - h * 2, 0);
				g.setClip(x + itemShowImage.getWidth() + 5, y + (h - addImage.getHeight()) / 2, addImage.getWidth(), addImage.getHeight());
				g.drawImage(addImage, x + itemShowImage.getWidth() + 5, y + (h - addImage.getHeight()) / 2, 0);
				drawNumber(g, bloodNumImage, ((Hero2)game.world.hero.items.elementAt(index)).powerGain, x + itemShowImage.getWidth() + 10, y + (h - bloodNumImage.getHeight()) / 2, 4, 5);
				return;

			case 0:
				g.setClip(x, y, itemShowImage.getWidth(), h);
				g.drawImage(itemShowImage, x, y - h, 0);
				g.setClip(x + itemShowImage.getWidth() + 5, y + (h - addImage.getHeight()) / 2, addImage.getWidth(), addImage.getHeight());
				g.drawImage(addImage, x + itemShowImage.getWidth() + 5, y + (h - addImage.getHeight()) / 2, 0);
				drawNumber(g, bloodNumImage, ((Hero2)game.world.hero.items.elementAt(index)).energyGain, x + itemShowImage.getWidth() + 10, y + (h - bloodNumImage.getHeight()) / 2, 4, 5);
				return;

			case 2:
				g.setClip(x, y, itemShowImage.getWidth(), h);
				g.drawImage(itemShowImage, x, y - h, 0);
				g.setClip(x + itemShowImage.getWidth() + 5, y + (h - addImage.getHeight()) / 2, addImage.getWidth(), addImage.getHeight());
				g.drawImage(addImage, x + itemShowImage.getWidth() + 5, y + (h - addImage.getHeight()) / 2, 0);
				drawNumber(g, bloodNumImage, ((Hero2)game.world.hero.items.elementAt(index)).energyGain, x + itemShowImage.getWidth() + 10, y + (h - bloodNumImage.getHeight()) / 2, 4, 5);
				g.setClip(x + (itemShowImage.getWidth() + 40), y, itemShowImage.getWidth(), h);
				g.drawImage(itemShowImage, x + (itemShowImage.getWidth() + 40), y - h * 2, 0);
				g.setClip(x + itemShowImage.getWidth() + 5 + (itemShowImage.getWidth() + 40), y + (h - addImage.getHeight()) / 2, addImage.getWidth(), addImage.getHeight());
				g.drawImage(addImage, x + itemShowImage.getWidth() + 5 + (itemShowImage.getWidth() + 40), y + (h - addImage.getHeight()) / 2, 0);
				drawNumber(g, bloodNumImage, ((Hero2)game.world.hero.items.elementAt(index)).powerGain, x + itemShowImage.getWidth() + 10 + (itemShowImage.getWidth() + 40), y + (h - bloodNumImage.getHeight()) / 2, 4, 5);
				return;
			}
		}
	}

	// Name label of the selected item.
	private void drawSelectedName(Graphics g, int index, int x, int y, int h, boolean buying)
	{
		if(buying)
		{
			if(this.shopItems.size() == 0)
				return;
			g.setClip(x, y, itemNameImage.getWidth(), h);
			// itemNameImage holds 11 names stacked vertically, and kind picks one.
			g.drawImage(itemNameImage, x, y - ((Hero2)this.shopItems.elementAt(index)).kind * h, 0);
		} else
		if(game.world.hero.items.size() != 0)
		{
			g.setClip(x, y, itemNameImage.getWidth(), h);
			g.drawImage(itemNameImage, x, y - ((Hero2)game.world.hero.items.elementAt(index)).kind * h, 0);
		}
	}

	// Item name.
	public final void drawItemName(Graphics g, int row, int x, int y)
	{
		// Takes the name row directly from the caller instead of reading kind from a list entry.
		// It uses the same 11-row height as drawSelectedName.
		int itemH = itemNameImage.getHeight() / 11;
		g.setClip(x, y, itemNameImage.getWidth(), itemH);
		g.drawImage(itemNameImage, x, y - row * itemH, 0);
	}

	/**
	 * render, onAction, onResume and onHide have empty bodies. This scene draws in paint and
	 * handles input in onKey and onKeyUp.
	 */
	public final void render(Graphics g)
	{
	}

	// Handle menu key input.
	public final void onKey(int key)
	{
		// Four codes map to moveUp, four to moveDown, three to confirmAction and one to goBack.
		// Every other code returns without doing anything.
		switch(key)
		{
		default:
			return;

	    case -1:
	    case -3:
	    case 50:
	    case 52:
	        moveUp();
	        break;

	    case -2:
	    case -4:
	    case 54:
	    case 56:
	        moveDown();
	        break;

	    case -5:
	    case -6:
	    case 53:
	        confirmAction(game.world.stage);
	        break;

	    case -7:
	        goBack();
	        break;
		}
	}

	// Handle menu key release.
	public final void onKeyUp(int key)
	{
		// Releasing any direction key stops pager scrolling, whatever the state.
		switch(key)
		{
		case -1:
		case -3:
	    case 50:
	    case 52:
	        // The two groups are the same key codes that onKey sends to moveUp and moveDown.
	        game.pager.stopScroll();
	        break;

	    case -2:
	    case -4:
	    case 54:
	    case 56:
	        game.pager.stopScroll();
	        break;
		}
	}

	public final void onAction()
	{
	}

	public final void onResume()
	{
	}

	public final void onHide()
	{
	}
}
