/*
 * Builds and runs the game's menu screens: four top-level panels (main, pause, battle report, game
 * over), with level, options and credits sub-panels nested under the main and pause panels.
 * initMenus must run after construction and before draw, loadTextures, update, the touch handlers
 * or the show methods, since they all dereference the four panel fields. Touches go to every
 * visible panel; onTouchUp stores the clicked element in that panel's selected field, and the next
 * update turns it into an action in handleButton once no panel is animating. Actions are chosen by
 * element name, while sub-panels and their controls are found by list index, so the order in which
 * initMenus and the create methods add them is part of the contract.
 */
package game.shooter.core;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public final class MenuManager 
{
	/**
	 * Shared instance, null until createInstance runs.
	 */
	public static MenuManager instance = null;

	/**
	 * The four top-level panels, built by initMenus and null before it runs; every per-frame
	 * method checks their visible flags.
	 */
	public Widget mainMenu;
	public Widget pauseMenu;
	public Widget battleReportMenu;
	public Widget gameOverMenu;
	
	/**
	 * Multiplier from design units to widget units; every size and offset below is a design value
	 * times scale, so a 256-unit back button ends up 732.16 wide.
	 */
	private float scale = 2.86f;
	
	/**
	 * Level sub-panels of the main and pause menus, static so the static handleButton can refresh
	 * both whichever menu the play button was pressed in; set by initMenus.
	 */
	private static Widget playSubMenu = null;
	private static Widget resumePlaySubMenu = null;
	
	/**
	 * Design-unit margins: buttonSlide becomes a negative marginY on the top-level buttons, and
	 * toggleX and toggleY become the margins of the music and sound toggles.
	 */
	private float buttonSlide = 18.0f;
	private float toggleX = 18.0f;
	private float toggleY = 7.0f;
	
	/**
	 * Per-level drawables indexed 0 to 7 by the cell counter in createLevelMenu, so each needs
	 * exactly eight entries to match its 4 by 2 grid; bossIcons feeds the boss picture and
	 * lockIcons the small image over a locked cell.
	 */
	private int[] bossIcons = new int[8];
	private int[] lockIcons;
	
	/**
	 * Creates the instance only on the first call and keeps it afterwards; it does not build any
	 * panels, so initMenus still has to be called.
	 */
	public static void createInstance()
	{
		if (instance == null)
		{
			instance = new MenuManager();
		}
	}
	
	/**
	 * Fills only the two icon tables, which createLevelMenu reads, so they are ready before
	 * initMenus can build the level panels.
	 */
	public MenuManager()
	{
		bossIcons[0] = R.drawable.boss10x3;
		bossIcons[1] = R.drawable.boss2x3;
		bossIcons[2] = R.drawable.boss3x1;
		bossIcons[3] = R.drawable.boss2x1;
		bossIcons[4] = R.drawable.boss5x3;
		bossIcons[5] = R.drawable.boss6x3;
		bossIcons[6] = R.drawable.boss8x3;
		bossIcons[7] = R.drawable.boss9x1;
		
		lockIcons = new int[8];
		lockIcons[0] = R.drawable.unlock2;
		lockIcons[1] = R.drawable.unlock2;
		lockIcons[2] = R.drawable.unlock3;
		lockIcons[3] = R.drawable.unlock4;
		lockIcons[4] = R.drawable.unlock5;
		lockIcons[5] = R.drawable.unlock6;
		lockIcons[6] = R.drawable.unlock7;
		lockIcons[7] = R.drawable.unlock8;
	}
	
	/**
	 * Builds a hidden 450 by 752 level panel attached to target, holding a 4 by 2 grid of level
	 * cells and a back button. Every cell starts locked: its button disabled and hidden, its boss
	 * icon hidden and labels inactive, its locked overlay and number visible, until
	 * refreshLevelMenu applies the saved progress.
	 */
	private Widget createLevelMenu(Sprite target)
	{
		Widget play = new Widget(target);
		play.width = 450.0f * scale; 
		play.height = 752.0f * scale;
		play.visible = false;
		
		play.backgroundTextureResource = R.drawable.background_choose_level;
		
		// py is the y of the current row's elements, starting 190 units below the top at 562
		// units; cy is the y of its labels, starting at 92 units and moving the other way as rows
		// advance.
		float py = play.height - scale*190.0f;
		float height = 145.0f*scale;
		float cy = scale*92.0f;
		
		int counter = 0;
		
		// Cells fill row by row: counter 0 and 1 are levels 1 and 2 in the first row, up to
		// counter 6 and 7 for levels 7 and 8 in the last.
		for (int row = 0; row < 4; row++)
		{
			for (int column = 0; column < 2; column++)
			{
				// One-based level number, used as the visible label and as the suffix handleButton
				// matches in subMenu_play_button_levelN.
				String name = Integer.toString(counter + 1);
				
				// per-cell positions of the button, boss icon and the three labels
				float px = 10.0f*scale + column*220.0f*scale;
				// Column 0 puts px at 10 units and column 1 at 230; the number label sits 142
				// units right of px, and the two cost labels 135 units right at 52 and 72 units
				// past cy.
				float ly = 53.0f*scale + py;
				float lx = 142.0f*scale + px;
				float cx1 = 135.0f*scale + px;
				float cy1 = 52.0f*scale + cy;
				float cx2 = 135.0f*scale + px;
				float cy2 = 72.0f*scale + cy;
				
				// Within a cell the elements go in as button, boss icon, locked overlay and lock
				// number, the order refreshLevelMenu's index arithmetic relies on.
				Button levelButton = new Button(play);
				levelButton.layoutOffset.x = px;
				levelButton.layoutOffset.y = py;
				levelButton.upTextureResource = R.drawable.button_level;
				levelButton.downTextureResource = R.drawable.button_level_clicked;
				levelButton.disabledTextureResource = R.drawable.button_level;
				levelButton.height = 145.0f*scale;
				levelButton.width = 210.0f*scale;
				levelButton.name = "subMenu_play_button_level" + name;
				levelButton.enabled = false;
				levelButton.visible = false;
				play.elements.add(levelButton);
								
				TextureSprite levelBoss = new TextureSprite(play);
				levelBoss.resId = this.bossIcons[counter];
				levelBoss.width = 92.0f*scale;
				levelBoss.height = 92.0f*scale;
				levelBoss.layoutOffset.x = px;
				levelBoss.layoutOffset.y = ly;
				levelBoss.name = "subMenu_play_label_boss" + name;
				levelBoss.visible = false;
				play.elements.add(levelBoss);
								
				// Labels live in a separate list, added per cell as name, first cost and second
				// cost, each inactive until refreshed.
				NamedPoint levelName = new NamedPoint(lx, cy, name, 1.6f);
				levelName.active = false;
				play.labels.add(levelName);
				
				NamedPoint levelCost1 = new NamedPoint(cx1, cy1, "0", 0.85f);
				levelCost1.active = false;
				play.labels.add(levelCost1);
				
				NamedPoint levelCost2 = new NamedPoint(cx2, cy2, "0", 0.85f);
				levelCost2.active = false;
				play.labels.add(levelCost2);
				
				// Covers the same 210 by 145 area as the level button and is visible from the
				// start, so an unrefreshed panel shows every level locked.
				TextureSprite levelLocked = new TextureSprite(play);
				levelLocked.resId = R.drawable.level_locked;
				levelLocked.width = 210.0f*scale;
				levelLocked.height = 145.0f*scale;
				levelLocked.layoutOffset.x = px;
				levelLocked.layoutOffset.y = py;
				levelLocked.name = "subMenu_play_label_locked";
				levelLocked.visible = true;
				play.elements.add(levelLocked);
				
				TextureSprite levelLockedNumber = new TextureSprite(play);
				levelLockedNumber.resId = this.lockIcons[counter];
				levelLockedNumber.width = 24.0f*scale;
				levelLockedNumber.height = 25.0f*scale;
				// The lock number sits 158 units right of and 35 units above the cell's corner.
				levelLockedNumber.layoutOffset.x = px + scale*158.0f;
				levelLockedNumber.layoutOffset.y = scale*35.0f + py;
				levelLockedNumber.name = "subMenu_play_label_locked_number";
				levelLockedNumber.visible = true;
				play.elements.add(levelLockedNumber);
				
				counter++;
			}
			
			// Each row step is the 145-unit cell plus a 10-unit gap: py runs 562, 407, 252, 97 and
			// cy runs 92, 247, 402, 557 in design units.
			py -= (scale*10.0f + height);
			cy += (scale*10.0f + height);
		}
		play.labelHeight = scale*20.0f;
		
		// The back button sits 5 units above the bottom with no x offset set, and is added after
		// all 32 cell elements.
		float py1 = scale*5.0f;
		
		Button backButton = new Button(play);
		backButton.layoutOffset.y = py1;
		backButton.upTextureResource = R.drawable.button_back;
		backButton.downTextureResource = R.drawable.button_back_clicked;
		backButton.height = 100.0f*scale;
		backButton.width = 256.0f*scale;
		backButton.name = "subMenu_play_button_back";
		play.elements.add(backButton);
		
		// layout runs once every element is in place; refreshLevelMenu later changes only
		// visibility, text and enabled state, and does not call it again.
		play.layout();
		
		return play;
	}
	
	/**
	 * Shows or hides each cell from the saved progress in GameState and rewrites its two cost
	 * labels; handleButton calls it on both level panels each time play is pressed, so the grid
	 * reflects results gained since the last visit.
	 */
	private static void refreshLevelMenu(Widget play)
	{
		for (int level = 0; level < 8; level++)
		{
			// Each level owns four consecutive elements (button, boss icon, locked overlay, lock
			// number) and three consecutive labels (name, first cost, second cost), matching the
			// order createLevelMenu adds them. Level 7 therefore uses elements 28 to 31 and labels
			// 21 to 23; the back button sits after them at element 32. A level counts as unlocked
			// whenever its bestScores entry is anything but -1.
			boolean unlocked = GameState.bestScores[level] != -1;
			
			int baseId = level * 4;
			
			// These casts depend on createLevelMenu's order; adding an element to a cell without
			// changing the stride of 4 would pick the wrong element or throw ClassCastException.
			Button button = (Button)play.elements.get(baseId);
			button.enabled = unlocked;
			button.visible = unlocked;
			((TextureSprite)play.elements.get(baseId + 1)).visible = unlocked;
			
			((TextureSprite)play.elements.get(baseId + 2)).visible = !unlocked;
			
			((TextureSprite)play.elements.get(baseId + 3)).visible = !unlocked;

			// Labels use a stride of 3, so the third level, for example, reads labels 6, 7 and 8.
			NamedPoint levelName = play.labels.get(level*3);
			levelName.active = unlocked;
			
			levelName = play.labels.get(level * 3 + 1);
			// The first cost label shows bestAccuracies and the second shows bestScores, replacing the "0"
			// placeholders set at creation.
			levelName.name = Integer.toString(GameState.bestAccuracies[level]);
			levelName.active = unlocked;
			
			levelName = play.labels.get(level * 3 + 2);
			levelName.name = Integer.toString(GameState.bestScores[level]);
			levelName.active = unlocked;
		}
	}
	
	/**
	 * Builds a hidden 389 by 520 options panel whose elements are the sensitivity slider, the
	 * music toggle, the sound toggle and the back button, in that order; handleButton reads the
	 * first three by index 0 to 2.
	 */
	private Widget createOptionsMenu(Sprite target)
	{
		Widget options = new Widget(target);
		options.height = 520.0f * scale;
		options.width = 389.0f * scale;
		options.visible = false;
		
		options.backgroundTextureResource = R.drawable.background_options;
		
		// Rows step down by 100 units: the slider at 365, music at 265, sound at 165, and the back
		// button a further 130 lower, at 35.
		float py = options.height - scale*155.0f;
		float spacing = scale*100.0f;
		
		Slider s = new Slider(options);
		s.arrowTexture = R.drawable.button_sensitivity_arrow;
		s.barTexture = R.drawable.button_sensitivity_bar;
		s.layoutOffset.x = 72.0f * scale;
		s.layoutOffset.y = py;
		// Slider sizes carry an extra factor of 1.1, as do the two toggles below.
		s.height = 55.0f * scale * 1.1f;
		s.width = 234.0f * scale * 1.1f;
		s.thumbHeight = 43.0f * scale * 1.1f;
		s.thumbWidth = 22.0f * scale * 1.1f;
		s.yOffset = -12.0f * scale * 1.1f;
		s.marginY = scale*20.0f;
		s.name = "subMenu_options_button_sensitivity";
		// The slider covers 26 to 74; setValue is given 0.5 here and GameView's speed ratio in
		// handleButton, and the back handler turns value into a ratio again.
		s.minValue = 26.0f;
		s.maxValue = 74.0f;
		s.setValue(0.5f);
		options.elements.add(s);
		
		py -= spacing;
		
		TiledButton musicButton = new TiledButton(options);
		// Row 0, column 0 holds the on texture and column 1 the off texture; handleButton shows
		// musicEnabled true as column 0 and reads column 0 back as enabled.
		musicButton.textureSources[0][0] = R.drawable.button_music_on;
		musicButton.textureSources[0][1] = R.drawable.button_music_off;
		musicButton.layoutOffset.y = py;
		musicButton.marginX = toggleX * scale;
		musicButton.marginY = toggleY * scale;
		musicButton.height = 56.0f * scale * 1.1f;
		musicButton.width = 222.0f * scale * 1.1f;
		musicButton.name = "subMenu_options_button_music";
		options.elements.add(musicButton);
		
		py -= spacing;
		
		TiledButton soundButton = new TiledButton(options);
		// Same on and off column layout as the music toggle, tied to soundEnabled.
		soundButton.textureSources[0][0] = R.drawable.button_sound_on;
		soundButton.textureSources[0][1] = R.drawable.button_sound_off;
		soundButton.layoutOffset.y = py;
		soundButton.marginX = toggleX * scale;
		soundButton.marginY = toggleY * scale;
		soundButton.height = 56.0f * scale * 1.1f;
		soundButton.width = 223.0f * scale * 1.1f;
		soundButton.name = "subMenu_options_button_sound";
		options.elements.add(soundButton);
		
		py -= scale*130.0f;
		
		Button backButton = new Button(options);
		backButton.layoutOffset.y = py;
		backButton.upTextureResource = R.drawable.button_back;
		backButton.downTextureResource = R.drawable.button_back_clicked;
		backButton.height = 100.0f*scale;
		backButton.width = 256.0f*scale;
		backButton.name = "subMenu_options_button_back";
		options.elements.add(backButton);

		options.layout();
		
		return options;
	}
	
	/**
	 * Builds a hidden 391 by 487 credits panel holding only a back button, placed 22 units above
	 * the bottom (487 minus 465).
	 */
	private Widget createCreditsMenu(Sprite target)
	{
		Widget credits = new Widget(target);
		credits.height = 487.0f * scale;
		credits.width = 391.0f * scale;
		credits.visible = false;
		
		credits.backgroundTextureResource = R.drawable.background_credits;

		Button backButton = new Button(credits);
		backButton.layoutOffset.y = credits.height  - 465.0f * scale;
		backButton.upTextureResource = R.drawable.button_back;
		backButton.downTextureResource = R.drawable.button_back_clicked;
		backButton.height = 100.0f*scale;
		backButton.width = 256.0f*scale;
		backButton.name = "subMenu_credits_button_back";
		credits.elements.add(backButton);
		
		credits.layout();
		
		return credits;
	}
	
	/**
	 * Draws the visible panels in a fixed order of main, pause, battle report and game over, so
	 * any later one is drawn after the earlier ones; hidden panels are skipped.
	 */
	public void draw(GL10 gl)
	{
		if (this.mainMenu.visible)
		{
			this.mainMenu.draw(gl);
		}
		if (this.pauseMenu.visible)
		{
			this.pauseMenu.draw(gl);
		}

		if (this.battleReportMenu.visible)
		{
			this.battleReportMenu.draw(gl);
		}
		if (this.gameOverMenu.visible)
		{
			this.gameOverMenu.draw(gl);
		}
	}
	
	/**
	 * Loads textures for all four panels whether they are visible or not, and so needs initMenus
	 * to have run first.
	 */
	public void loadTextures(GL10 gl, Context context)
	{
		this.mainMenu.loadTextures(gl, context);
		this.pauseMenu.loadTextures(gl, context);
		this.battleReportMenu.loadTextures(gl, context);
		this.gameOverMenu.loadTextures(gl, context);
	}
	
	/**
	 * Passes the move to every visible panel, not only the topmost, and returns true whenever at
	 * least one panel is visible, even if no element was touched.
	 */
	public boolean onTouchMove(float px, float py)
	{
		boolean result = false;
		
		if (mainMenu.visible)
		{
			result = true;
			mainMenu.touchMove(px, py);
		}
		
		if (pauseMenu.visible)
		{
			result = true;
			pauseMenu.touchMove(px, py);
		}
		if (battleReportMenu.visible)
		{
			result = true;
			battleReportMenu.touchMove(px, py);
		}
		if (gameOverMenu.visible)
		{
			result = true;
			gameOverMenu.touchMove(px, py);
		}
		
		return result;
	}
	
	/**
	 * Turns a panel's pending selection into an action by matching the selected element's name,
	 * then clears selected so the action runs only once. Sub-panel button names are matched here
	 * as well, since onTouchUp stores Widget.clickedElement on the top-level panel. widgets
	 * indices 0, 1 and 2 are the level, options and credits sub-panels, the order initMenus adds
	 * them in.
	 */
	private static void handleButton(Widget menu)
	{
		
		if (menu.selected != null)
		{
			String name = menu.selected.name;
			Widget widget = menu.selected.owner;
			
			if (name.equals("mainMenu_button_resume"))
			{
				// Resume closes the selected element's owner before the game starts again.
				widget.close();
				GameRenderer.startGame();
			}
			else if (name.equals("mainMenu_button_play"))
			{
				// Both level panels are refreshed, not only the one about to open, so whichever
				// menu is used next already shows current progress.
				refreshLevelMenu(playSubMenu);
				refreshLevelMenu(resumePlaySubMenu);
				((Widget)menu.widgets.get(0)).open(GameWorld.viewTransform);
			}
			else if (name.equals("mainMenu_button_options"))
			{
				// The controls are reloaded from the current settings each time the panel opens,
				// so they show the live sensitivity and audio state.
				Widget options = ((Widget)menu.widgets.get(1));
				
				Slider s = (Slider)options.elements.get(0);
				s.setValue(GameView.getSpeedRatio());
				
				TiledButton musicButton = (TiledButton)options.elements.get(1);
				// row stays 0; column 0 picks the on texture and column 1 the off texture set in
				// createOptionsMenu.
				musicButton.row = 0;
				
				if (AudioSettings.musicEnabled == true)
				{
					musicButton.column = 0;
				}
				else
				{
					musicButton.column = 1;	
				}
				
				TiledButton soundButton = (TiledButton)options.elements.get(2);		
				soundButton.row = 0;

				if (AudioSettings.soundEnabled == true)
				{
					soundButton.column = 0;
				}
				else
				{
					soundButton.column = 1;
				}
				
				options.open(GameWorld.viewTransform);
			}
			else if (name.equals("mainMenu_button_credits"))
			{
				((Widget)menu.widgets.get(2)).open(GameWorld.viewTransform);
			}
			else if (name.equals("mainMenu_button_exit"))
			{
				Application.instance.finish();
			}
			else if (name.equals("subMenu_play_button_level1"))
			{
				// Each level button closes its owner and the top-level panel before starting the
				// level; the argument is the one-based number from the button name, so level1
				// starts level 1.
				widget.close();
				menu.close();
				GameWorld.startLevel(1);
			}
			else if (name.equals("subMenu_play_button_level2"))
			{
				widget.close();
				menu.close();
				GameWorld.startLevel(2);
			}
			else if (name.equals("subMenu_play_button_level3"))
			{
				widget.close();
				menu.close();
				GameWorld.startLevel(3);
			}
			else if (name.equals("subMenu_play_button_level3"))
			{
				widget.close();
				menu.close();
				GameWorld.startLevel(3);
			}
			else if (name.equals("subMenu_play_button_level4"))
			{
				widget.close();
				menu.close();
				GameWorld.startLevel(4);
			}
			else if (name.equals("subMenu_play_button_level5"))
			{
				widget.close();
				menu.close();
				GameWorld.startLevel(5);
			}
			else if (name.equals("subMenu_play_button_level6"))
			{
				widget.close();
				menu.close();
				GameWorld.startLevel(6);
			}
			else if (name.equals("subMenu_play_button_level7"))
			{
				widget.close();
				menu.close();
				GameWorld.startLevel(7);
			}
			else if (name.equals("subMenu_play_button_level8"))
			{
				widget.close();
				menu.close();
				GameWorld.startLevel(8);
			}
			else if (name.equals("subMenu_play_button_back"))
			{
				widget.close();
			}
			else if (name.equals("subMenu_options_button_sensitivity"))
			{
				// no action here
			}
			else if (name.equals("subMenu_options_button_music"))
			{
				// no action here
			}
			else if (name.equals("subMenu_options_button_sound"))
			{
				// no action here
			}
			else if (name.equals("subMenu_options_button_back"))
			{
				// The values are read from the options panel of the same top-level menu the
				// selection was stored on.
				Widget options = ((Widget)menu.widgets.get(1));
				
				Slider s = (Slider)options.elements.get(0);
				// Maps the slider back to a 0 to 1 ratio over its 26 to 74 range. A value of 38
				// gives (38 - 26) / 48 = 0.25, and 74 gives 1. Settings are only written when
				// options is closed with this back button; sensitivity keeps the ratio layoutHud reapplies.
				GameView.setSpeedRatio(AudioSettings.sensitivity = (s.value - s.minValue) / (s.maxValue - s.minValue));

				// Column 0 means on, as set when the panel opened; any other column counts as off.
				TiledButton musicButton = (TiledButton)options.elements.get(1);
				musicButton.row = 0;
				if (musicButton.column == 0)
				{
					AudioSettings.setMusicEnabled(true);
				}
				else
				{
					AudioSettings.setMusicEnabled(false);
				}
				
				TiledButton soundButton = (TiledButton)options.elements.get(2);
				soundButton.row = 0;
				if (soundButton.column == 0)
				{
					AudioSettings.setSoundEnabled(true);
				}
				else
				{
					AudioSettings.setSoundEnabled(false);
				}
				
				widget.close();
			}
			else if (name.equals("subMenu_credits_link"))
			{
				// no action here
			}
			else if (name.equals("subMenu_credits_button_back"))
			{
				widget.close();
			}
			else if (name.equals("battleReportMenu_button_continue"))
			{
				// Continue moves on after stages 1 to 7: stage 3, for example, resets the timers
				// and starts level 4, while stage 8, 0 or any other value calls restart(true)
				// instead.
				menu.close();
			
				if (Stage.stage > 0 && Stage.stage < 8)
				{
					GameRenderer.resetTimers();
					GameWorld.startLevel(Stage.stage + 1);
				}
				else
				{
					GameWorld.instance.restart(true);
				}
			}
			else if (name.equals("gameOverMenu_button_restart"))
			{
				// Restart plays the current Stage.stage again and, unlike continue, does not reset
				// the timers.
				menu.close();
				GameWorld.startLevel(Stage.stage);
			}  
			else if (name.equals("gameOverMenu_button_back"))
			{
				menu.close();
				
				// Back leaves through restart(false), the same call continue makes after the last
				// stage apart from the flag.
				GameWorld.instance.restart(false);
			}  
			
			// Cleared after every branch, including a name no branch matches, so an unknown
			// selection is dropped rather than tried again next frame.
			menu.selected = null;
		}
	}
	
	/**
	 * Same fan-out as onTouchMove: every visible panel gets the press, and true means at least one
	 * panel was visible.
	 */
	public boolean onTouchDown(float px, float py)
	{
		boolean result = false;
		
		if (mainMenu.visible)
		{
			result = true;
			mainMenu.touchDown(px, py);
		}
		
		if (pauseMenu.visible)
		{
			result = true;
			pauseMenu.touchDown(px, py);
		}
		
		if (battleReportMenu.visible)
		{
			result = true;
			battleReportMenu.touchDown(px, py);
		}
		
		if (gameOverMenu.visible)
		{
			result = true;
			gameOverMenu.touchDown(px, py);
		}
		
		return result;
	}
	
	/**
	 * Each visible panel reads Widget.clickedElement straight after its own touchUp, which
	 * overwrites any selection it has not handled yet.
	 */
	public boolean onTouchUp(float px, float py)
	{
		boolean result = false;
		
		if (mainMenu.visible)
		{
			result = true;
			mainMenu.touchUp(px, py);
			// The selection is taken from Widget.clickedElement after touchUp runs. update sets
			// clickedElement to null every frame, so the value only lasts until the next update.
			mainMenu.selected = Widget.clickedElement;
	
		}
		
		if (pauseMenu.visible)
		{
			result = true;
			pauseMenu.touchUp(px, py);
			pauseMenu.selected = Widget.clickedElement;
		
		}
		
		if (battleReportMenu.visible)
		{
			result = true;
			battleReportMenu.touchUp(px, py);
			battleReportMenu.selected = Widget.clickedElement;
		}
		
		if (gameOverMenu.visible)
		{
			result = true;
			gameOverMenu.touchUp(px, py);
			gameOverMenu.selected = Widget.clickedElement;
		}
		
		return result;
	}
	
	/**
	 * The show methods open a panel with the current view transform; panels are closed only from
	 * handleButton.
	 */
	public void showMainMenu()
	{
		mainMenu.open(GameWorld.viewTransform);
	}
	
	public void showPauseMenu()
	{
		pauseMenu.open(GameWorld.viewTransform);
	}
	
	public void showBattleReport()
	{
		battleReportMenu.open(GameWorld.viewTransform);
	}
	
	public void showGameOver()
	{
		gameOverMenu.open(GameWorld.viewTransform);
	}
	
	
	/**
	 * Updates the visible panels, then handles selections only while none of the four is
	 * animating, so a selection made during an animation stays in selected until the animation
	 * ends.
	 */
	public void update()
	{
		if (mainMenu.visible)
		{
			mainMenu.update(GameWorld.viewTransform);
		}
		
		if (pauseMenu.visible)
		{
			pauseMenu.update(GameWorld.viewTransform);
		}
		
		if (battleReportMenu.visible)
		{
			battleReportMenu.update(GameWorld.viewTransform);
		}
		
		if (gameOverMenu.visible)
		{
			gameOverMenu.update(GameWorld.viewTransform);
		}
	
		if (mainMenu.isAnimating() || pauseMenu.isAnimating() || battleReportMenu.isAnimating() || gameOverMenu.isAnimating())
		{
			//do nothing
		}
		else
		{
			// All four panels are checked each frame; one with nothing selected is left unchanged.
			MenuManager.handleButton(mainMenu);
			MenuManager.handleButton(pauseMenu);
			MenuManager.handleButton(battleReportMenu);
			MenuManager.handleButton(gameOverMenu);
		}
		
		Widget.clickedElement = null;
	}
	
	/**
	 * True if any top-level panel is visible; the sub-panels are not checked here.
	 */
	public boolean isAnyMenuOpen()
	{
		return mainMenu.visible || pauseMenu.visible || battleReportMenu.visible || gameOverMenu.visible;
	}

	/**
	 * Builds the four panels in the order main, pause, battle report, game over; mainMenu has to
	 * come first because the battle report and game over buttons are placed from mainMenu.height.
	 * For main and pause, each sub-panel is added to widgets as its button is made, giving the
	 * level, options and credits order that handleButton expects.
	 */
	public void initMenus()
	{
		mainMenu = new Widget(null);
		mainMenu.height = 578.0f * scale; 
		mainMenu.width = 361.0f * scale;
		mainMenu.visible = false;

		// Subtracting -50 units starts py1 50 units above the panel height: 628 units, about
		// 1796.1.
		float py1 = mainMenu.height - (-50.0f)*scale;
		float spacing1 = 100.0f*scale;
		
		// -1 in place of a drawable id, as on the pause panel; the other panels each name a
		// background drawable.
		mainMenu.backgroundTextureResource = -1;
		
		TextureSprite labelMain = new TextureSprite(mainMenu);
		labelMain.resId = R.drawable.label_main_title;
		labelMain.height = 277.0f * scale * 0.9f;
		labelMain.width = 422.0f * scale * 0.9f;
		// The title's offset is py1 minus its own height of about 713.0 minus 10 unscaled units,
		// about 1073.1.
		labelMain.layoutOffset.y = py1 - labelMain.height - 10;
		labelMain.name = "mainMenu_label_shooter";
		mainMenu.elements.add(labelMain);
		
		// py1 drops by the title height plus one spacing of 286, to about 797.1 for play; options
		// then sit at about 525.4 and credits at about 239.4.
		py1 -= labelMain.height + spacing1;
		
		Button playButton = new Button(mainMenu);
		playButton.upTextureResource = R.drawable.button_play;
		playButton.downTextureResource = R.drawable.button_play_clicked;
		playButton.layoutOffset.y = py1;
		playButton.height = 87.0f  * scale * 0.95f;
		playButton.width = 247.0f * scale * 0.95f;
		playButton.marginY = -buttonSlide*scale;
		playButton.name = "mainMenu_button_play";
		// The level panel is built with this button as its target and kept in playSubMenu, so
		// refreshLevelMenu can reach it.
		playSubMenu = createLevelMenu(playButton);
		mainMenu.widgets.add(playSubMenu);
		mainMenu.elements.add(playButton);

		py1 -= spacing1 * 0.95f;
				
		Button optionsButton = new Button(mainMenu);
		optionsButton.upTextureResource = R.drawable.button_options;
		optionsButton.downTextureResource = R.drawable.button_options_clicked;
		optionsButton.layoutOffset.y = py1;
		optionsButton.height = 87.0f * scale * 0.8f;
		optionsButton.width = 247.0f * scale * 0.8f;
		optionsButton.marginY = -buttonSlide*scale;
		optionsButton.name = "mainMenu_button_options";
		mainMenu.widgets.add(createOptionsMenu(optionsButton));
		mainMenu.elements.add(optionsButton);

		py1 -= spacing1;
		
		Button creditsButton = new Button(mainMenu);
		creditsButton.layoutOffset.y = py1;
		creditsButton.upTextureResource = R.drawable.button_credits;
		creditsButton.downTextureResource = R.drawable.button_credits_clicked;
		creditsButton.height = 87.0f * scale * 0.8f;
		creditsButton.width = 247.0f * scale * 0.8f;
		creditsButton.marginY = -buttonSlide*scale;
		creditsButton.name = "mainMenu_button_credits";
		mainMenu.widgets.add(createCreditsMenu(creditsButton));
		mainMenu.elements.add(creditsButton);
				
		Button exitButton = new Button(mainMenu);
		// Exit sits one full spacing below credits without py1 being updated.
		exitButton.layoutOffset.y = py1 - spacing1;
		exitButton.upTextureResource = R.drawable.button_exit;
		exitButton.downTextureResource = R.drawable.button_exit_clicked;
		exitButton.height = 87.0f * scale * 0.8f;
		exitButton.width = 247.0f * scale * 0.8f;
		exitButton.marginY = -buttonSlide*scale;
		exitButton.name = "mainMenu_button_exit";
		mainMenu.elements.add(exitButton);
		
		mainMenu.layout();
		
		pauseMenu = new Widget(null);
		pauseMenu.height = 578.0f * scale;
		pauseMenu.width = 361.0f * scale;
		pauseMenu.visible = false;
		
		// Pause layout starts 250 units below the top, about 938.1 for resume, with its title 200
		// unscaled units higher, about 1138.1.
		float py2 = pauseMenu.height - scale*250.0f;
		float spacing2 = scale*86.0f;


		TextureSprite labelMain2 = new TextureSprite(pauseMenu);
		labelMain2.resId = R.drawable.label_main_title;
		labelMain2.height = 277.0f * scale * 0.9f;
		labelMain2.width = 422.0f * scale * 0.9f;
		labelMain2.layoutOffset.y = 200.0f + py2;
		labelMain2.name = "mainMenu_label_shooter";
		pauseMenu.elements.add(labelMain2);		
		
		pauseMenu.backgroundTextureResource = -1;
		
		Button resumeButton = new Button(pauseMenu);
		resumeButton.upTextureResource = R.drawable.button_resume;
		resumeButton.downTextureResource = R.drawable.button_resume_clicked;
		resumeButton.layoutOffset.y = py2;
		resumeButton.height = 87.0f * scale * 0.95f;
		resumeButton.width = 247.0f * scale * 0.95f;
		resumeButton.marginY = -buttonSlide*scale;
		// Pause buttons reuse the mainMenu_button_ names, so handleButton gives them the same
		// branches as the main menu; resume exists only on this panel.
		resumeButton.name = "mainMenu_button_resume";
		pauseMenu.elements.add(resumeButton);

		// Steps alternate between 1.05 and 0.95 times the 86-unit spacing: play at about 679.8,
		// options 446.2 and credits 187.9.
		py2 -= 1.05f * spacing2;
				
		Button pausePlayButton = new Button(pauseMenu);
		pausePlayButton.upTextureResource = R.drawable.button_play;
		pausePlayButton.downTextureResource = R.drawable.button_play_clicked;
		pausePlayButton.layoutOffset.y = py2;
		pausePlayButton.height = 87.0f * scale * 0.95f;
		pausePlayButton.width = 247.0f * scale * 0.95f;
		pausePlayButton.marginY = -buttonSlide*scale;
		pausePlayButton.name = "mainMenu_button_play";
		resumePlaySubMenu = createLevelMenu(pausePlayButton);
		pauseMenu.widgets.add(resumePlaySubMenu);
		pauseMenu.elements.add(pausePlayButton);
		
		py2 -= spacing2 * 0.95f;
		
		Button pauseOptionsButton = new Button(pauseMenu);
		pauseOptionsButton.upTextureResource = R.drawable.button_options;
		pauseOptionsButton.downTextureResource = R.drawable.button_options_clicked;
		pauseOptionsButton.layoutOffset.y = py2;
		pauseOptionsButton.height = 87.0f * scale * 0.8f;
		pauseOptionsButton.width = 247.0f * scale * 0.8f;
		pauseOptionsButton.marginY = -buttonSlide*scale;
		pauseOptionsButton.name = "mainMenu_button_options";
		pauseMenu.widgets.add(createOptionsMenu(pauseOptionsButton));
		pauseMenu.elements.add(pauseOptionsButton);
 
		py2 -= 1.05f * spacing2;
		
		Button pauseCreditsButton = new Button(pauseMenu);
		pauseCreditsButton.layoutOffset.y = py2;
		pauseCreditsButton.upTextureResource = R.drawable.button_credits;
		pauseCreditsButton.downTextureResource = R.drawable.button_credits_clicked;
		pauseCreditsButton.height = 87.0f*scale*0.8f;
		pauseCreditsButton.width = 247.0f * scale * 0.8f;
		pauseCreditsButton.marginY = -buttonSlide*scale;
		pauseCreditsButton.name = "mainMenu_button_credits";
		pauseMenu.widgets.add(createCreditsMenu(pauseCreditsButton));
		pauseMenu.elements.add(pauseCreditsButton);
		
		Button pauseExitButton = new Button(pauseMenu);
		pauseExitButton.layoutOffset.y =  py2 - spacing2;
		pauseExitButton.upTextureResource = R.drawable.button_exit;
		pauseExitButton.downTextureResource = R.drawable.button_exit_clicked;
		pauseExitButton.height = 87.0f * scale * 0.8f;
		pauseExitButton.width = 247.0f * scale * 0.8f;
		pauseExitButton.name = "mainMenu_button_exit";
		pauseMenu.elements.add(pauseExitButton);
		
		pauseMenu.layout();
		
		battleReportMenu = new Widget(null);
		battleReportMenu.height = 594.0f * scale;
		battleReportMenu.width = 428.0f * scale;
		battleReportMenu.visible = false;

		battleReportMenu.backgroundTextureResource = R.drawable.background_battle_report;
		// Nine labels at fixed design positions with the texts 11 to 99; the first and last take
		// 1.8 and 1.4 as their final argument, the rest 0.9.
		battleReportMenu.labels.add(new NamedPoint(80.0f * scale, 138.0f * scale, "11", 1.8f));
		battleReportMenu.labels.add(new NamedPoint(318.0f * scale, 132.0f * scale, "22", 0.9f));
		battleReportMenu.labels.add(new NamedPoint(318.0f * scale, 157.0f * scale, "33", 0.9f));
		battleReportMenu.labels.add(new NamedPoint(245.0f * scale, 190.0f * scale, "44", 0.9f));
		battleReportMenu.labels.add(new NamedPoint(61.0f * scale, 268.0f * scale, "55", 0.9f));
		battleReportMenu.labels.add(new NamedPoint(290.0f * scale, 340.0f * scale, "66", 0.9f));
		battleReportMenu.labels.add(new NamedPoint(290.0f * scale, 365.0f * scale, "77", 0.9f));
		battleReportMenu.labels.add(new NamedPoint(61.0f * scale, 442.0f * scale, "88", 0.9f));	
		battleReportMenu.labels.add(new NamedPoint(164.0f * scale, 42.0f * scale, "99", 1.4f));	
		
		battleReportMenu.labelHeight = scale*20.0f;
		// Centring is turned off for the report labels, which stay 20 scaled units high.
		battleReportMenu.centerLabels = false;
				
		Button continueButton = new Button(battleReportMenu);
		continueButton.upTextureResource = R.drawable.button_continue;
		continueButton.downTextureResource = R.drawable.button_continue_clicked;
		// Placed from mainMenu.height rather than this panel's 594-unit height: 578 minus 550
		// gives 28 units.
		continueButton.layoutOffset.y = mainMenu.height - 550.0f * scale;
		continueButton.height = 100.0f*scale;
		continueButton.width = 256.0f*scale;
		continueButton.name = "battleReportMenu_button_continue";
		battleReportMenu.elements.add(continueButton);

		battleReportMenu.layout();
		
		gameOverMenu = new Widget(null);
		gameOverMenu.height = 305.0f * scale;
		gameOverMenu.width = 410.0f * scale;
		gameOverMenu.visible = false;

		gameOverMenu.backgroundTextureResource = R.drawable.background_game_over;
		
		Button restartButton = new Button(gameOverMenu);
		
		restartButton.upTextureResource = R.drawable.button_game_over_restart;
		restartButton.downTextureResource = R.drawable.button_game_over_restart_clicked;
		// Both game over buttons are also offset from mainMenu.height: restart at 123 units and
		// back at 35 units.
		restartButton.layoutOffset.y = mainMenu.height - 455.0f * scale;
		restartButton.height = 97.0f*scale;
		restartButton.width = 398.0f*scale;
		restartButton.name = "gameOverMenu_button_restart";
		gameOverMenu.elements.add(restartButton);
		
		Button backButton = new Button(gameOverMenu);
		backButton.upTextureResource = R.drawable.button_game_over_back;
		backButton.downTextureResource = R.drawable.button_game_over_back_clicked;
		backButton.layoutOffset.y = mainMenu.height - 543.0f * scale;
		backButton.height = 97.0f*scale;
		backButton.width = 398.0f*scale;
		backButton.name = "gameOverMenu_button_back";
		gameOverMenu.elements.add(backButton);

		gameOverMenu.layout();
	}	
}
