/*
 * Runs the falling-item part of a level: loadLevel builds the hero sprite and a fixed set of
 * Pedestrian items, update advances each item once per frame, tests it against the hero and
 * applies its effect, and paint draws the items plus a short add or sub icon over the hero. The
 * three methods share the hit, boost, slow and effect timers; update counts most of them down per
 * call, while paint counts effectTimer down per paint. Score changes go straight into
 * gameScreen.progress and hero speed into gameScreen.moveStep. loadLevel must run after clear and
 * before the next update or paint, since both walk the pedestrians array and use the hero sprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameConfig {

    /**
     * Owner of heroX, heroY, progress, moveStep and screenWidth, which this class reads and writes
     * directly.
     */
    private GameScreen gameScreen;

    /**
     * Filled by loadLevel with one item per slot; its length sets how many items update and paint
     * visit.
     */
    private Pedestrian pedestrians[]; // POSSIBLE KINDS OF CNTS.
    public Sprite heroSprite; // THE HERO SPRITE

    /**
     * Two-frame sequences picked by hero state: index 0 normal, 1 while boosted, 2 while slowed.
     */
    private int[][] heroAnimations = {{0, 1}, {2, 3}, {4, 5}}; // CONSTANT ANIMATIONS OF HERO

    /**
     * Counted down by update; while hit is true no new contact is taken, so one overlap cannot
     * score on several frames in a row.
     */
    private int hitTimer; // WILL TICK UNTIL ZERO
    public boolean hit;    // CONTACT HAS HAPPENED?


    /**
     * Icon selector read by paint: -1 draws subImage, 1 draws addImage, 0 draws nothing.
     */
    private int effect = 0;
    /**
     * Base length in frames for every timer: hitTimer and effectTimer use it as is, while boost
     * and slow use it times 30, giving 90 frames.
     */
    private int effectDuration = 3;
    /**
     * Progress step: an add item gives +score (5), a cost item takes 2 * score (10).
     */
    private int score = 5;
    /**
     * Counted down in paint, not in update, so the icon lasts a number of paints rather than
     * updates.
     */
    private int effectTimer;

    /**
     * While true, cost items take no progress and start no sub icon when touched.
     */
    private boolean slowed = false;      // 是否处于减速状态
    private int slowTimer = 0;          // 减速持续时间

    /**
     * Set by a type 5 pickup and cleared by a type 6 pickup; while true, update keeps moveStep at
     * 12.
     */
    private boolean boosted = false;
    private int boostTimer = 0;


    /**
     * Icons drawn above the hero by paint after an add or cost pickup.
     */
    private Image addImage;
    private Image subImage;

    // 当前关卡难度参数
    public static int fallSpeed;       // 当前关卡下落速度
    /**
     * Both static values are set only by loadLevel, so they hold the last loaded level's values;
     * an unhandled level number leaves them as they were.
     */
    public static int levelLength;     // 当前关卡总时长（帧数）

    /**
     * Builds an initial hero and loads the item and icon images; no item array exists until
     * loadLevel runs.
     */
    public GameConfig(GameScreen gms) {
        gameScreen = gms;
        Pedestrian.loadImages();
        heroSprite = new Sprite(
                GameUtil.loadImage("/role.png"),
                29, 35
        );
        heroSprite.setFrameSequence(heroAnimations[0]);
        // The 20x25 hit box sits 3 px in from the top-left of the 29x35 frame, so only the middle
        // of the sprite counts for contact.
        heroSprite.defineCollisionRectangle(3, 3, 20, 25);
        hitTimer = 0;

        addImage = GameUtil.loadImage("/add.png");
        subImage = GameUtil.loadImage("/sub.png");
    }

    /**
     * Drops the hero and every item and clears the icon; loadLevel must rebuild the hero and items
     * before update or paint run again.
     */
    public final void clear() { // DO NOT FORGET TO CALL THIS
        heroSprite = null;
        effect=0;
        for(int i = 0; i < pedestrians.length; i++) pedestrians[i] = null;
    }

    /**
     * Only levels 1 to 3 are handled; any other number still builds a fresh hero but keeps the
     * previous item array, fallSpeed and levelLength.
     */
    public final void loadLevel(int lvl) { // LETSLOAD NEW LEVEL
        // CREATING HERO
        heroSprite = new Sprite(
                GameUtil.loadImage("/role.png"),
                29, 35
        );
        heroSprite.setFrameSequence(heroAnimations[0]);
        heroSprite.defineCollisionRectangle(3, 3, 20, 25);
        // The new hero starts with no boost or slowdown from the level before.
        boosted = false;
        slowed = false;

        switch (lvl) // NEW LEVEL SWICH
        {
            case 1: // FIRST LEVEL
                // Slots are filled out of order but all six are set; the negative y values, from
                // -10 to -300, start every item above the visible area and apart from the others.
                pedestrians = new Pedestrian[6];

                pedestrians[0] = new Pedestrian((byte) 0, 8);
                pedestrians[0].setPosition(gameScreen.screenWidth / 2, -10);
                pedestrians[1] = new Pedestrian((byte) 1, 5);
                pedestrians[1].setPosition(gameScreen.screenWidth / 3, -70);
                pedestrians[2] = new Pedestrian((byte) 3, 6);
                pedestrians[2].setPosition(gameScreen.screenWidth / 3, -35);
                pedestrians[4] = new Pedestrian((byte) 5, 7);
                pedestrians[4].setPosition(gameScreen.screenWidth / 3, -300);
                pedestrians[5] = new Pedestrian((byte) 6, 7);
                pedestrians[5].setPosition(gameScreen.screenWidth / 3, -250);
                pedestrians[3] = new Pedestrian((byte) 4, 6);
                pedestrians[3].setPosition(gameScreen.screenWidth / 3, -105);

                fallSpeed = 5;
                levelLength = 150;
                break;

            case 2: // SECOND LEVEL
                // Same layout as level 1 with one more item, in slot 3, and a longer levelLength.
                pedestrians = new Pedestrian[7];

                pedestrians[0] = new Pedestrian((byte) 0, 9);
                pedestrians[0].setPosition(gameScreen.screenWidth / 2, -10);

                pedestrians[1] = new Pedestrian((byte) 1, 8);
                pedestrians[1].setPosition(gameScreen.screenWidth / 3, -90);

                pedestrians[2] = new Pedestrian((byte) 3, 7);
                pedestrians[2].setPosition(gameScreen.screenWidth / 3, -20);

                pedestrians[3] = new Pedestrian((byte) 2, 6);
                pedestrians[3].setPosition(gameScreen.screenWidth / 3, -140);

                pedestrians[5] = new Pedestrian((byte) 5, 8);
                pedestrians[5].setPosition(gameScreen.screenWidth / 3, -250);

                pedestrians[6] = new Pedestrian((byte) 6, 8);
                pedestrians[6].setPosition(gameScreen.screenWidth / 3, -300);

                pedestrians[4] = new Pedestrian((byte) 4, 8);
                pedestrians[4].setPosition(gameScreen.screenWidth / 3, -65);

                fallSpeed = 5;
                levelLength = 180;
                break;

            case 3: // THIRD LEVEL
                // Same seven slots as level 2 with different second arguments and start heights,
                // and the longest levelLength, 230.
                pedestrians = new Pedestrian[7];

                pedestrians[0] = new Pedestrian((byte) 0, 10);
                pedestrians[0].setPosition(gameScreen.screenWidth / 2, -10);

                pedestrians[1] = new Pedestrian((byte) 1, 8);
                pedestrians[1].setPosition(gameScreen.screenWidth / 3, -70);

                pedestrians[2] = new Pedestrian((byte) 3, 9);
                pedestrians[2].setPosition(gameScreen.screenWidth / 3, -100);

                pedestrians[3] = new Pedestrian((byte) 2, 9);
                pedestrians[3].setPosition(gameScreen.screenWidth / 3, -140);

                pedestrians[4] = new Pedestrian((byte) 4, 8);
                pedestrians[4].setPosition(gameScreen.screenWidth / 3, -120);

                pedestrians[5] = new Pedestrian((byte) 5, 10);
                pedestrians[5].setPosition(gameScreen.screenWidth / 3, -250);

                pedestrians[6] = new Pedestrian((byte) 6, 10);
                pedestrians[6].setPosition(gameScreen.screenWidth / 3, -300);

                fallSpeed = 5;
                levelLength = 230;
                break;
        }
    }

    /**
     * Called once per frame; the timers are handled before the items, so a boost picked up in this
     * call changes moveStep only from the next call.
     */
    public final void update() {
        // With hitTimer at 3 the counter goes 2, 1, 0 over three calls and hit clears on the
        // fourth, whose item loop can then take a new contact.
        if (hit) { // WE KNOW THAT WE HAVE HIT SOMETHING
            if (hitTimer > 0) hitTimer--;
            else hit = false;
        }

        // Slow only swaps the animation and blocks cost-item penalties; it does not change
        // moveStep here.
        if (slowed) {
            if (slowTimer > 0) {
                slowTimer--;
            } else {
                slowed = false;
                heroSprite.setFrameSequence(heroAnimations[0]); // 恢复原动画
            }
        }

        // moveStep is rewritten on every call, so any other change to it lasts only until the next
        // update.
        if (boosted) {
            if (boostTimer > 0) {
                boostTimer--;
                gameScreen.moveStep = 12; // 每帧移动 12px
            } else {
                boosted = false;
                heroSprite.setFrameSequence(heroAnimations[0]); // 恢复原动画
                gameScreen.moveStep = 8; // 恢复速度
            }
        }else {
            gameScreen.moveStep = 8;
        }

        // Every slot must hold an item, since type is read with no null check.
        for (int i = 0; i < pedestrians.length; i++) {
            switch (pedestrians[i].type)
            {
                // Types 0, 1 and 2 share one branch: the item is moved onto the hero's head,
                // switched to its second frame sequence and put into state 1.
                case 0:
                case 1:
                case 2: // ITEMS THAT COST SCORE
                    switch (pedestrians[i].state) {
                        case 0: // NORMAL STATE
                            pedestrians[i].advance(); // ADVANCE THE CNTs

							/*
                             * HOPE YOU DIDNT FORGET ABOUT THE COLLISIONS
							 */
                            if (!hit && pedestrians[i].collidesWith(heroSprite, false))
                            {
                                pedestrians[i].setPosition(
                                        gameScreen.heroX, gameScreen.heroY - 15); // UPDATING  POSITION
                                pedestrians[i].setFrameSequence(pedestrians[i].frames[1]); // CHANGING THE ANIMATION
                                pedestrians[i].state = 1;
                                hit = true; // WE HAVE HIT IT
                                hitTimer = effectDuration;
                                effectTimer = effectDuration;
                                pedestrians[i].waitFrames = effectDuration;

                                // The penalty applies only when not slowed and only while progress
                                // is above 0: progress 4 becomes -6, progress 0 stays 0.
                                if (!slowed){
                                    effect = -1;
                                    if (gameScreen.progress > 0) {
                                        gameScreen.progress -= 2 * score;
                                    }
                                }
                            }
                            break;

                        // Any non-zero state runs the item's own behaviour; step 3 is where the
                        // hero is shown again and step restarts.
                        default:
                            pedestrians[i].updateBehaviour(); // UPDATE THE BEHAVIOUR

							/*
                             * IF BEHAVIOUR-TIMER IS OVER
							 */
                            if (pedestrians[i].step == 3) {
                                heroSprite.setVisible(true); // RE-SHOWING THE PLAYER
                                pedestrians[i].step = 0; // RESET THE STEP
                            }
                            break;
                    }
                    break;

                // Types 3 and 4 run the same code: the hero snaps to the item's x instead of the
                // item moving, and progress gains score, 5.
                case 3: // ITEM THAT ADDS SCORE
                    switch (pedestrians[i].state) {
                        case 0: // NORMAL STATE
                            pedestrians[i].advance(); // ADVANCE THE CNTs

							/*
                             * HOPE YOU DIDNT FORGET ABOUT THE COLLISIONS
							 */
                            if (!hit && pedestrians[i].collidesWith(heroSprite, false))
                            {
                                gameScreen.heroX = pedestrians[i].getX();
                                pedestrians[i].setFrameSequence(
                                        pedestrians[i].frames[1]); // CHANGING THE ANIMATION
                                pedestrians[i].state = 1;
                                pedestrians[i].step = 0;
                                hit = true; // WE HAVE HIT IT
                                hitTimer = effectDuration;
                                effect = 1;
                                effectTimer = effectDuration;
                                pedestrians[i].waitFrames = effectDuration;
                                gameScreen.progress += score;
                            }
                            break;

                        default:
                            pedestrians[i].updateBehaviour(); // UPDATE THE BEHAVIOUR

							/*
                             * IF BEHAVIOUR-TIMER IS OVER
							 */
                            if (pedestrians[i].step == 3) {
                                heroSprite.setVisible(true); // RE-SHOWING THE PLAYER
                                pedestrians[i].step = 0; // RESET THE STEP
                            }
                            break;
                    }
                    break;

                // Identical handling to type 3.
                case 4: // ITEM THAT ADDS SCORE
                    switch (pedestrians[i].state)
                    {
                        case 0: // NORMAL STATE
                            pedestrians[i].advance(); // ADVANCE THE CNTs

							/*
                             * HOPE YOU DIDNT FORGET ABOUT THE COLLISIONS
							 */
                            if (!hit && pedestrians[i].collidesWith(heroSprite, false))
                            {
                                gameScreen.heroX = pedestrians[i].getX();
                                pedestrians[i].setFrameSequence(
                                        pedestrians[i].frames[1]); // CHANGING THE ANIMATION
                                pedestrians[i].state = 1;
                                pedestrians[i].step = 0;
                                hit = true; // WE HAVE HIT IT
                                hitTimer = effectDuration;
                                effect = 1;
                                effectTimer = effectDuration;
                                pedestrians[i].waitFrames = effectDuration;
                                gameScreen.progress += score;
                            }
                            break;

                        default:
                            pedestrians[i].updateBehaviour(); // UPDATE THE BEHAVIOUR

							/*
                             * IF BEHAVIOUR-TIMER IS OVER
							 */
                            if (pedestrians[i].step == 3) {
                                heroSprite.setVisible(true); // RE-SHOWING THE PLAYER
                                pedestrians[i].step = 0; // RESET THE STEP
                            }
                            break;
                    }
                    break;

                // Boost pickup cancels any slow, sets boostTimer to 90 frames and swaps to the
                // boost animation; effect is left as it is, so no add or sub icon starts.
                case 5: // SPEED_UP
                    if (pedestrians[i].state == 0) {
                        pedestrians[i].advance();

                        if (!hit && pedestrians[i].collidesWith(heroSprite, false))
                        {
                            // 更新位置到玩家当前位置
                            pedestrians[i].setPosition(gameScreen.heroX, gameScreen.heroY - 15);
                            // Uses the item's first frame sequence, where the cost and add items
                            // switch to their second.
                            pedestrians[i].setFrameSequence(pedestrians[i].frames[0]); //boost动画帧
                            pedestrians[i].state = 1;

                            boosted = true;
                            heroSprite.setFrameSequence(heroAnimations[1]); //  boost动画
                            slowed = false;
                            slowTimer = 0;
                            boostTimer = effectDuration * 30;
                            hit = true; // 标记碰撞
                            hitTimer = effectDuration;
                            effectTimer = effectDuration;
                        }
                    } else {
                        // After pickup the item runs its own behaviour; unlike types 0 to 4, step
                        // 3 only resets step and leaves hero visibility alone.
                        pedestrians[i].updateBehaviour();
                        if (pedestrians[i].step == 3) {
                            pedestrians[i].step = 0;
                        }
                    }
                    break;

                // Slow pickup mirrors boost: it cancels any boost and sets slowTimer to 90 frames;
                // moveStep returns to 8 on the next update because boosted is now false.
                case 6: // SPEED_DOWN
                    if (pedestrians[i].state == 0) {
                        pedestrians[i].advance();

                        if (!hit && pedestrians[i].collidesWith(heroSprite, false))
                        {
                            // 更新位置到玩家当前位置
                            pedestrians[i].setPosition(gameScreen.heroX, gameScreen.heroY - 15);
                            pedestrians[i].setFrameSequence(pedestrians[i].frames[0]); //减速动画帧
                            pedestrians[i].state = 1;
                            hit = true;
                            slowed = true;
                            heroSprite.setFrameSequence(heroAnimations[2]); // 设置减速动画
                            boosted = false;
                            boostTimer = 0;
                            slowTimer = effectDuration * 30; // 减速持续时间（根据帧数调整）
                            hitTimer = effectDuration;
                            effectTimer = effectDuration;
                        }
                    } else {
                        pedestrians[i].updateBehaviour();
                        if (pedestrians[i].step == 3) {
                            pedestrians[i].step = 0;
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Draws items in the order of their sorted bottom edges, each item once, then the add or sub
     * icon.
     */
    public final void paint(Graphics g) {
        // A null slot keeps a bottom of 0 here.
        int[] bottoms = new int[pedestrians.length]; // GETTING Y+HEIGHTS OF CNTS
        for (int i = 0; i < pedestrians.length; i++)
            if (pedestrians[i] != null)
                bottoms[i] = pedestrians[i].getY() + pedestrians[i].getHeight();

        // Ordering of bottoms is left to GameUtil.sortArray; the loop below only maps each sorted
        // value back to an item.
        GameUtil.sortArray(bottoms, pedestrians.length, false); // SORT BOTTOMS

        // Items with the same bottom edge are each painted once.
        boolean[] painted = new boolean[pedestrians.length];
        // Matching is by value, so the search restarts from slot 0 for each sorted bottom, and
        // items drawn later appear over earlier ones.
        for (int i = 0; i < bottoms.length; i++) {
            for (int j = 0; j < pedestrians.length; j++) {
                int bottom = pedestrians[j].getY() + pedestrians[j].getHeight();
                if (bottoms[i] == bottom && !painted[j]) {
                    painted[j] = true;
                    pedestrians[j].paint(g); // DRAW THE SPRITE
                    break;
                }
            }
        }

        // Counted once per paint: from 3 the icon is drawn at 2 and 1, and effect clears at 0, so
        // the icon shows on two paints.
        if (effect != 0)
        {
            effectTimer--;
            // The sub icon sits 3 px left of heroX; both icons sit 25 px above heroY.
            if (effect == -1)
                if (effectTimer > 0)
                    g.drawImage(subImage, gameScreen.heroX - 3,
                            gameScreen.heroY - 25, 0);
                else
                    effect = 0;
            else if (effect == 1)
                if (effectTimer > 0)
                    g.drawImage(addImage, gameScreen.heroX, gameScreen.heroY
                            - 25, 0);
                else
                    effect = 0;
        }
    }
}
