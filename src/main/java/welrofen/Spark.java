package welrofen;

import javax.microedition.lcdui.Graphics;

/** <P>
 *  This class is a particle that is bouncing around.  It derives
 *  from <code>ListItem</code>, which allows sparks to be put into a
 *  linked list.  Sparks draw themselves as a short line from the
 *  position they were at in the last tick to their current position.
 *  (The current position is stored in (x, y), and the last position
 *  is stored in (oldX, oldY).)  They move by updating their
 *  position, velocity, and remaining "ticks to live".  If they are
 *  in a list and their ticksToLive runs out, they remove themselves
 *  from the list.</P>
 *
 *  <P>The sparks are in fixed point with 8 bits of fraction.</P>
 **/

 class Spark extends ListItem {

    /** This is the amount by which the velocity is reduced in each
     *  dimension in each tick due to drag.  25 means that the
     *  velocity in each dimension is reduced by 25 parts out of 256
     *  in each tick. **/
    private static final int DRAG_FACTOR = 25;

    /** This is the amount by which the vertical velocity increases
     *  in each tick due to gravity **/
    private static final int GRAVITATIONAL_ACCELERATION = 25;

    /**
     *  The x-coordinate of the spark, in the fixed point format (see class comments)
     **/
    private int x;

    /**
     *  The y-coordinate of the spark, in the fixed point format (see class comments)
     **/
    private int y;

    /**
     *  The x-coordinate of the position of the spark (see x) as of
     *  the last tick.
     **/
    private int oldX;

    /**
     *  The y-coordinate of the position of the spark (see y) as of
     *  the last tick.
     **/
    private int oldY;

    /**
     *  The x-component of the spark's velocity
     **/
    private int vx;

    /**
     *  The y-component of the spark's velocity
     **/
    private int vy;

    /**
     *  The spark's colour, as an RGB colour
     **/
    private final int colour;

    /**
     *  The number of ticks to live until the spark removes itself
     *  from its list, if any.  After this number of ticks, the spark
     *  is dead, and doesn't do anything else in updating for coming
     *  ticks.
     **/
    private int ticksToLive;

    /**
     *  The constructor for the class just initializes the state of
     *  the class to all of its initial values.
     **/

    Spark(int x, int y, int vx, int vy, int colour, int ticksToLive) {
      this.x = x;
      this.y = y;
      // Old and current positions are equal at first, so the first draw is a single point.
      oldX = x;
      oldY = y;
      this.vx = vx;
      this.vy = vy;
      this.colour = colour;
      this.ticksToLive = ticksToLive;
    }

    /**
     *  This routine ticks a spark.  It removes the spark from a list
     *  and returns if its ticksToLive runs out.  Otherwise, it
     *  records the current position in oldX and oldY, updates the
     *  position (using the velocity), and then updates the velocity.
     **/
    void tick() {
      // The counter is decremented before the test. A spark created with n ticks to live moves n -
      // 1 times, and one with n of 1 or less is removed at its first tick. It must be in a list by
      // then, or remove() throws.
      if (--ticksToLive <= 0) {
        remove();
      }
      else {
        oldX = x;
        oldY = y;
        x += vx;
        y += vy;
        // The arithmetic shift rounds toward minus infinity. For 512 (2 px per tick), this gives
        // 512 - 50 = 462. Positive speeds below 11 get no drag at all, while -5 becomes -4.
        vx -= (vx * DRAG_FACTOR) >> 8;
        vy -= (vy * DRAG_FACTOR) >> 8;
        // Gravity is added after drag, so the new speed is not damped until the next tick.
        // Positive y points down the screen.
        vy += GRAVITATIONAL_ACCELERATION;
      }

    }

    /**
     *  This routine draws a spark.  It draws a line from (oldX,
     *  oldY) to (x, y) in the colour with which the spark was
     *  created.
     **/
    void draw(Graphics g) {
      g.setColor(colour);
      // Shifting by 8 drops the fraction to get whole pixel coordinates.
      g.drawLine(x >> 8, y >> 8, oldX >> 8, oldY >> 8);
    }

  }
