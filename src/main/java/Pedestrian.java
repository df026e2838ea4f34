/*
 * Pedestrian sprites that move down the screen and respawn at a random point above it once they
 * pass y 320. loadImages fills the static image and frame-size tables, and it must run before any
 * constructor call because construction indexes those tables by type. Each instance then gets
 * advance for movement and updateBehaviour for a timed animation change followed by a respawn. The
 * two methods share the position, the frame sequence and the step, waitFrames and state fields.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Pedestrian entity with different behaviors based on type.
 */
public final class Pedestrian extends Sprite {
  /**
   * One frame-index sequence per animation. Row 0 is walking and is used at construction and after
   * every respawn. updateBehaviour shows row 2 for type 2 and row 1 for types 3 and 4; types 5 and
   * 6 have only row 0.
   */
  public int[][] frames;
  
  // Sprite kind, index into the image tables:
  // 0 = dog, 1 = oldWoman, 2 = badGirl, 3 = girl2, 4 = girl3, 5 = g0, 6 = g1
  public byte type;
  
  // Vertical movement speed
  private int speed;
  /**
   * Horizontal direction flags; every flip in advance sets one and clears the other, starting with
   * left.
   */
  private boolean movingLeft = true;
  private boolean movingRight = false;
  
  /**
   * Only ever assigned 0 in this class.
   */
  public byte state;
  
  // Countdown of frames to wait before the next behaviour step.
  public int waitFrames; 
  
  // Behaviour step: 0 = initial, 1 = animating, 3 = respawned
  public byte step;

  /**
   * Tables indexed by type and shared by all instances.
   */
  private static Image[] images = new Image[7];
  private static int[] frameWidths = new int[7];
  private static int[] frameHeights = new int[7];
  
  /**
   * Loads all pedestrian sprite images once.
   */
  public static void loadImages() {
    // Each image is loaded only while its slot is empty, so repeated calls reuse the loaded
    // images; the frame sizes below are rewritten on each call.
    if (images[0] == null) {
        images[0] = GameUtil.loadImage("/dog.png");
    }
    
    if (images[1] == null) {
        images[1] = GameUtil.loadImage("/oldWoman.png");
    }
    
    if (images[2] == null) {
        images[2] = GameUtil.loadImage("/badGirl.png");
    }
    
    if (images[3] == null) {
        images[3] = GameUtil.loadImage("/girl2.png");
    }
    
    if (images[4] == null) {
        images[4] = GameUtil.loadImage("/girl3.png");
    }
    
    if (images[5] == null) {
        images[5] = GameUtil.loadImage("/g0.png");
    }
    
    if (images[6] == null) {
        images[6] = GameUtil.loadImage("/g1.png");
    }
    
    // Sprite cuts each image into frames of this width and height, so the values must match the
    // sheet layout.
    frameWidths[0] = 27; frameHeights[0] = 53; // dog
    frameWidths[1] = 27; frameHeights[1] = 53; // oldWoman
    frameWidths[2] = 27; frameHeights[2] = 51; // badGirl
    frameWidths[3] = 25; frameHeights[3] = 39; // girl2
    frameWidths[4] = 25; frameHeights[4] = 39; // girl3
    frameWidths[5] = 22; frameHeights[5] = 21; // g0
    frameWidths[6] = 13; frameHeights[6] = 11; // g1
  }
  
  /**
   * Creates pedestrian of specific type with given speed.
   * Image and frame size are looked up in the static arrays.
   */
  public Pedestrian(byte type, int speed) {
      // A type outside 0..6 throws ArrayIndexOutOfBoundsException here, and a slot left unloaded
      // passes a null image.
      super(images[type], frameWidths[type], frameHeights[type]);
      this.type = type;
      GameUtil.randomInt(50, 250);
      this.waitFrames = 0;
      this.speed = speed;
      
      switch (this.type) {
          case 0: { // dog
              frames = new int[][] {
                  {0, 1, 2}, // walking
                  {3, 4}
              };
              // Rectangle offsets are relative to the frame; the dog's 15x35 hit area sits 5 px in
              // and 15 px down inside its 27x53 frame. Types 3 to 6 keep Sprite's default
              // whole-frame area.
              defineCollisionRectangle(5, 15, 15, 35);
              break;
          }
          case 1: { // oldWoman
              frames = new int[][] {
                  {0, 1, 2}, // walking
                  {3, 4}
              };
              defineCollisionRectangle(0, 15, 30, 30);
              break;
          }
          case 2: {
              frames = new int[][] {
                  {0, 1, 2}, // walking
                  {5, 6},
                  {3, 4}
              };
              defineCollisionRectangle(0, 15, 25, 35);
              break;
          }
          case 3: {
              frames = new int[][] {
                  {0, 1, 2}, // walking
                  {3, 4}     
              };
              break;
          }
          case 4: {
              frames = new int[][] {
                  {0, 1, 2}, // walking
                  {3, 4}     
              };
              break;
          }
          case 5: {
              frames = new int[][] {
                  {0},
              };
              break;
          }
          case 6: {
              frames = new int[][] {
                  {0},
              };
              break;
          }
      }
      
      this.state = 0;
      setFrameSequence(frames[0]);
  }
  
  /**
   * Moves pedestrian across screen and handles respawn.
   */
  public final void advance() {
      // The animation advances on every call, including the call that respawns the sprite.
      nextFrame();
      
      // At y 320 or more the sprite is moved to a negative y, so later downward moves bring it
      // back in from the top.
      if (getY() < 320)
      {
    	  if(type == 0 || type == 1)
    	  {
	          if (this.movingLeft) {
	              // Vertical step is speed - 1, so speed 3 gives 2 px down per call and speed 1
	              // gives none.
	              move(-2, speed - 1);
	          }
	          if (this.movingRight) {
	              move(+2, speed - 1);
	          }
		          
	          // Sideways bounce between x 35 and 180. With 2 px steps the sprite can pass a bound
	          // by up to 2 px before it turns.
	          if (getX() > 180) {
	              this.movingLeft = true;
	              this.movingRight = false;
	          }
	          else if (getX() < 35) {
	              this.movingRight = true;
	              this.movingLeft = false;
	          }
    	  }
    	  else if (type == 5 || type == 6) {
    		  // Types 5 and 6 fall straight down without sideways drift.
    		  move(0, speed - 1);
    	  }
    	  else
    	  {
	          // The remaining types drift 1 px sideways per call, half the speed of types 0 and 1.
	          if (this.movingLeft) {
	              move(-1, speed - 1);
	          }
	          if (this.movingRight) {
	              move(+1, speed - 1);
	          }
		          
	          if (getX() > 180) {
	              this.movingLeft = true;
	              this.movingRight = false;
	          }
	          else if (getX() < 35) {
	              this.movingRight = true;
	              this.movingLeft = false;
	          }
    	  }
      } 
      else {
    	  if (type == 5 || type == 6)
    	  {
    		  // Types 5 and 6 respawn 1000 to 2000 px above the top, so they reappear less often.
    		  // Other types use the narrower x range 30..120 and a height set by GameConfig.
    		  setPosition(GameUtil.randomInt(30, 180), -GameUtil.randomInt(1000, 2000));
    	  } else {
	    	  setPosition(GameUtil.randomInt(30, 120), -GameUtil.randomInt(GameConfig.fallSpeed, GameConfig.levelLength));
    	  }
      }
  }

  /**
   * Updates pedestrian behavior based on type.
   */
  public final void updateBehaviour() {
      nextFrame();
      
      // Handle wait state
      if (this.waitFrames > 0) {
          this.waitFrames--;
          return;
      }
      
      // Types 0, 1, 5 and 6 skip any alternate animation and respawn at once, leaving step at 3.
      if(type == 0)
      {
	      setFrameSequence(frames[0]);
	      this.state = 0;
	      this.waitFrames = 0;
	      setPosition(GameUtil.randomInt(30, 120), -GameUtil.randomInt(GameConfig.fallSpeed, GameConfig.levelLength));
	      
	      this.step = 3;
      }
      else if (type == 5)
      {
          setFrameSequence(frames[0]);
          this.state = 0;
          this.waitFrames = 0;
          setPosition(GameUtil.randomInt(30, 180), -GameUtil.randomInt(1000, 2000));
          this.step = 3;
      }
      else if (type == 6)
      {
          setFrameSequence(frames[0]);
          this.state = 0;
          this.waitFrames = 0;
          setPosition(GameUtil.randomInt(30, 180), -GameUtil.randomInt(1000, 2000));
          this.step = 3;
      }
      else if(type == 1)
      {
	      setFrameSequence(frames[0]);
	      this.state = 0;
	      this.waitFrames = 0;
	      setPosition(GameUtil.randomInt(30, 120), -GameUtil.randomInt(GameConfig.fallSpeed, GameConfig.levelLength));
	      
	      this.step = 3;
      }
      else if(type == 2)
      {
          // Step 0 shows row 2, and after the wait step 1 respawns. With step 3 neither branch
          // matches, so later calls only advance the animation.
          if(step == 0)
          {
              setFrameSequence(frames[2]);
              step = 1;
              waitFrames = 10;
              return;
          }

          else if(step == 1)
          {
              setFrameSequence(frames[0]);
              this.state = 0;
              this.waitFrames = 0;
              setPosition(GameUtil.randomInt(30, 120), -GameUtil.randomInt(GameConfig.fallSpeed, GameConfig.levelLength));
              this.step = 3;
              return;
          }
      }
      else
      {
          // Types 3 and 4 follow the same two-step sequence as type 2 but show row 1.
          if(step == 0)
          {
              setFrameSequence(frames[1]);
              step = 1;
              waitFrames = 10;
              return;
          }

          else if(step == 1)
          {
              setFrameSequence(frames[0]);
              this.state = 0;
              this.waitFrames = 0;
              setPosition(GameUtil.randomInt(30, 120), -GameUtil.randomInt(GameConfig.fallSpeed, GameConfig.levelLength));
              this.step = 3;
              return;
          }
      }
  }
}
