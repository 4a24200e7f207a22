/*
 * Renders a castle floor plan as a square grid and lets a touch toggle doors on room walls. onDraw
 * first derives the cell size and left margin from the view height and the plan's size. It then
 * paints a tiled floor, each room's walls, skull icon and lock overlay, the doors, and finally a
 * highlight over the selected room. The pixel geometry computed in onDraw is kept in fields and
 * reused by findRoomAt and handleTouch, so hit testing matches the last drawn frame and only works
 * after a draw. Every positioning helper writes the shared destRect, which the caller must draw
 * before the next helper overwrites it.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.garvinex.common.json.SwFloorPlan;
import com.garvinex.common.json.SwFloorPlan.Door;
import com.garvinex.common.json.SwFloorPlan.Room;
import com.garvinex.swords.SwApplication;

import unnamed.BitmapLoader;
import unnamed.FatalException;
import unnamed.Logger;
import unnamed.ResourceSource;
import unnamed.StringUtil;

public class SwMultiroomCastleView extends View 
{
  static Logger log = new Logger(SwMultiroomCastleView.class);
  
  /**
   * Door, floor, wall, skull and lock bitmaps are loaded once when the class initializes and are
   * shared by every instance of the view.
   */
  private static final Bitmap horizontalDoorOpenBitmap     = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/doors/horizontal/open/horizdoor.png"));
  private static final Bitmap horizontalDoorClosedBitmap   = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/doors/horizontal/closed/horizdoorclosed.png"));
  private static final Bitmap verticalDoorOpenBitmap       = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/doors/vertical/open/vertdoor.png"));
  private static final Bitmap verticalDoorClosedBitmap     = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/doors/vertical/closed/vertdoorclosed.png"));

  private static final Bitmap floorBitmap                  = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/floors/Floor.jpg"));
  /**
   * The floor bitmap repeats in both directions, so one rectangle fill tiles the whole background.
   */
  private static final BitmapShader floorShader            = new BitmapShader(floorBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
  
  private static final Bitmap verticalWallBitmap           = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/walls/vertical/vertwall.png"));
  private static final Bitmap horizontalWallBitmap         = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/walls/horizontal/horizwall.png"));

  private static final Bitmap easySkullBitmap              = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/enemyIcons/easy/skull_green.png"));
  private static final Bitmap mediumSkullBitmap            = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/enemyIcons/medium/skull_yellow.png"));
  private static final Bitmap hardSkullBitmap              = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/enemyIcons/hard/skull_orange.png"));
  private static final Bitmap insaneSkullBitmap            = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/enemyIcons/insane/skull_red.png"));
  
  private static final Bitmap easyBrokenSkullBitmap        = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/enemyIcons/easy/skull_broken_green.png"));
  private static final Bitmap mediumBrokenSkullBitmap      = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/enemyIcons/medium/skull_broken_yellow.png"));
  private static final Bitmap hardBrokenSkullBitmap        = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/enemyIcons/hard/skull_broken_orange.png"));
  private static final Bitmap insaneBrokenSkullBitmap      = BitmapLoader.load(new ResourceSource("assets:castle/floorplan/enemyIcons/insane/skull_broken_red.png"));
  
  private static final Bitmap lockOverlayBitmap            = BitmapLoader.load(new ResourceSource("assets:textures/store_background_only_lock.png"));

  /**
   * Null until setFloorPlan is called; onDraw then only logs a warning, and findRoomAt and
   * handleTouch need it set.
   */
  private SwFloorPlan floorPlan;

  /**
   * Size of one grid cell in pixels, assigned only in onDraw, where cellWidth is copied from
   * cellHeight so cells are square; zero until the first draw.
   */
  private int cellWidth;
  private int cellHeight;
  /**
   * Horizontal offset that centers the grid when the view is wider than the plan; the grid is
   * never offset vertically.
   */
  private int leftMargin;
  
  /**
   * Scratch rectangles reused for every bitmap draw: sourceRect covers the whole bitmap and
   * destRect is filled by positionIcon, positionLabel, positionDoor or positionWall just before
   * each drawBitmap.
   */
  private Rect sourceRect = new Rect();
  private Rect destRect = new Rect();

  private Paint paint = new Paint();
  /**
   * Room drawn with a translucent yellow highlight; cleared whenever a new floor plan is set.
   */
  private Room selectedRoom;
  
  SwMultiroomCastleLayout infoLayout;
  
  public SwMultiroomCastleView(Context context) 
  {
    // This constructor skips init, so a view built with it is not made clickable and gets no touch
    // listener.
    super(context);
  }

  public SwMultiroomCastleView(Context context, AttributeSet attributes)
  {
    super(context, attributes);
    init(context, attributes);
  }

  public SwMultiroomCastleView(Context context, AttributeSet attributes, int style)
  {
    super(context, attributes, style);
    init(context, attributes);
  }
  
  /**
   * Door editing flag, set by turnOnDoorEditing and cleared by turnOffDoorEditing; init starts it
   * false.
   */
  boolean doorEditing;
  
  private void init(Context context, AttributeSet attributes) {
    SwApplication.initEditMode(this);
    setClickable(true);
    setOnTouchListener(new SwMultiroomCastleTouchListener(this));
    this.doorEditing = false;
  }

  /**
   * Returns the size offered by the spec, or the screen's short side when the parent leaves it
   * unspecified; any other mode is treated as fatal.
   */
  private int measureDimension(int measureSpec) {
    int result = 0;

    // Decode the measurement specifications.
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    switch (specMode)
    {
      // AT_MOST is treated like EXACTLY: take the whole size offered
      case MeasureSpec.AT_MOST: // fall through
      case MeasureSpec.EXACTLY:
        result = specSize;
        break;
      
      case MeasureSpec.UNSPECIFIED: 
        result = SwApplication.getScreenShortSide(); 
        break;
        
      default:
        throw new FatalException("unknown measure spec mode");
    }
    return result;
  }
  
  /**
  * Determines the view's size: a square sized from the height spec
  */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Only the height spec is read; the width spec is ignored and both dimensions get the same
    // value, so a height of exactly 600 gives a 600 by 600 view.
    int height = measureDimension(heightMeasureSpec);
    super.onMeasure(
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }
  
  public void setFloorPlan(SwFloorPlan newFloorPlan) 
  {
    this.floorPlan = newFloorPlan;
    this.selectedRoom = null;
  }
  
  public SwFloorPlan getFloorPlan() {
    return floorPlan;
  }
  
  public void setInfoLayout(SwMultiroomCastleLayout layout) {
    this.infoLayout = layout;
  }
  
  public void setSelectedRoom(Room room) {
    selectedRoom = room;
  }
  
  /**
   * The room argument is not used; every room gets the same shared bitmap, as with the two wall
   * getters below.
   */
  private Bitmap getFloorBitmap(Room room) {
    return floorBitmap;
  }
  
  private Bitmap getVerticalWallBitmap(Room room) {
    return verticalWallBitmap;
  }

  private Bitmap getHorizontalWallBitmap(Room room) {
    return horizontalWallBitmap;
  }
  
  /**
   * Grand boss rooms get the red skull; other rooms are tiered by challenge level in thirds of the
   * plan's maximum level, and a completed room gets the broken variant of its tier's skull.
   */
  private Bitmap getSkullBitmap(Room room) {
    Bitmap bitmap;
    int minLevel = 0;
    int maxLevel = floorPlan.getMaxLevel();
    if (room.getChallenge().isGrandBoss()) {
      if (room.isComplete())
        bitmap = insaneBrokenSkullBitmap;
      else
        bitmap = insaneSkullBitmap;
    }
    else {
      // Integer division sets the tier bounds: with a maximum level of 10, levels up to 3 are
      // easy, up to 6 are medium and 7 or more are hard. Since minLevel is 0 the subtraction
      // changes nothing.
      if (room.getChallenge().getLevel() <= (maxLevel - minLevel) / 3) {
        if (room.isComplete())
          bitmap = easyBrokenSkullBitmap;
        else
          bitmap = easySkullBitmap;
      } else if (room.getChallenge().getLevel() <= 2*(maxLevel - minLevel) / 3) {
        if (room.isComplete())
          bitmap = mediumBrokenSkullBitmap;
        else
          bitmap = mediumSkullBitmap;
      }
      else {
        if (room.isComplete())
          bitmap = hardBrokenSkullBitmap;
        else
          bitmap = hardSkullBitmap;
      }
    }
    return bitmap;
  }
  
  private Bitmap getDoorBitmap(Door door) {
    Bitmap bitmap;
    // The open bitmap is used when the door is traversable and the closed one otherwise, in the
    // orientation of the door.
    if (door.isVertical())
      if (door.isTraversable())
        bitmap = verticalDoorOpenBitmap;
      else
        bitmap = verticalDoorClosedBitmap;
    else 
      if (door.isTraversable())
        bitmap = horizontalDoorOpenBitmap;
      else
        bitmap = horizontalDoorClosedBitmap;
    return bitmap;
  }
  
  @Override
  /** called when the view is supposed to draw itself */
  protected void onDraw(Canvas canvas) 
  {
    // Nothing is drawn in a layout editor preview.
    if(!isInEditMode())
    {
      super.onDraw(canvas);
  
      if (floorPlan == null) {
        log.warn("called onDraw for multiroom castle view with no floorplan?");
      }
      else {
        int totalCells = floorPlan.getSize();
        
        int height = this.getHeight();
        int width = this.getWidth();
        // Integer division sets the cell size, so leftover pixels stay blank below the grid; a 900
        // pixel tall view with a plan size of 8 gives 112 pixel cells and 4 unused pixels.
        cellHeight = Math.round(height / totalCells);
        cellWidth = cellHeight;
        int floorplanWidth = cellWidth * floorPlan.getSize();
        // Centers the grid horizontally: a 1000 pixel wide view and an 896 pixel grid give a
        // margin of 52; the margin is clamped at zero when the grid is wider.
        leftMargin = Math.max((width - floorplanWidth) / 2, 0);
        
        // Reset clears any colour, alpha or shader left from the previous frame, including the
        // selection highlight's translucent colour.
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
  
        // The save and restore confine the scale to the floor fill, so rooms and doors are drawn
        // in unscaled pixel coordinates.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        
        // Reading the first room means the plan must hold at least one room, or get(0) throws.
        Bitmap bitmap = getFloorBitmap(floorPlan.getRooms().get(0));
        paint.setShader(floorShader);
        // Scaling by a quarter of view height over bitmap height makes one floor tile a quarter of
        // the view tall; an 800 pixel view and a 400 pixel tile give a scale of 0.5 and 200 pixel
        // tiles. The rectangle below is divided by the scale so it still covers the whole view
        // once scaled.
        float scale = getHeight() / (float) bitmap.getHeight();
        scale /= 4f;
        canvas.scale(scale, scale);
        canvas.drawRect(0, 0, getWidth()/scale, getHeight()/scale, paint);
        // Shader removed so later fills use the plain paint colour.
        paint.setShader(null);
        
        canvas.restore();
        
        
        // Rooms come before doors so door bitmaps land in the gaps left in the walls, and the
        // selection highlight comes last so it tints everything in the room.
        for (Room room : floorPlan.getRooms()) {
          drawRoom(canvas, paint, room);
        }
        for (Door door : floorPlan.getDoors()) {
          drawDoor(canvas, paint, door);
        }
        
        if (selectedRoom != null) {
          Rect roomRect = getRoomRect(selectedRoom);
          paint.setARGB(100, 255, 255, 0);
          canvas.drawRect(roomRect, paint);
        }
      }
    }
  }

  /** draws the walls, skull and, if locked, the lock of a room */
  private void drawRoom(Canvas canvas, Paint paint, Room room) {
    //top and bottom walls
    Bitmap bitmap = getHorizontalWallBitmap(room);
    // Walls are drawn one cell edge at a time along the top line y and the bottom line y plus
    // height, skipping each edge where the plan holds a horizontal door.
    sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    for (int i=0; i<room.getWidth(); i++) {
      if (floorPlan.findDoor(room.getX() + i, room.getY(), false) == null) {
        positionWall(room, room.getX() + i, room.getY(), false);
        canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
      }
      if (floorPlan.findDoor(room.getX() + i, room.getY() + room.getHeight(), false) == null) {
        positionWall(room, room.getX() + i, room.getY() + room.getHeight(), false);
        canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
      }
    }
  
    //left and right walls
    bitmap = getVerticalWallBitmap(room);
    // Same pass for vertical walls on the left line x and the right line x plus width, skipping
    // edges with a vertical door.
    sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    for (int i=0; i<room.getHeight(); i++) {
      if (floorPlan.findDoor(room.getX(), room.getY() + i, true) == null) {
        positionWall(room, room.getX(), room.getY() + i, true);
        canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
      }
      if (floorPlan.findDoor(room.getX() + room.getWidth(), room.getY() + i, true) == null) {
        positionWall(room, room.getX() + room.getWidth(), room.getY() + i, true);
        canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
      }
    }
  
    //skull
    bitmap = getSkullBitmap(room);
    // The skull is centered in the room at the size positionIcon picks.
    positionIcon(room, bitmap);
    sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
    
    //locked, so draw a lock
    if (!room.isAvailable()) {
      
      // A translucent grey fill dims the whole locked room.
      Rect roomRect = getRoomRect(room);
      paint.setARGB(100, 180, 180, 180);
      canvas.drawRect(roomRect, paint);
      
      // The grey's alpha of 100 would also fade every later bitmap drawn with this paint, so the
      // paint is reset before the lock and the following rooms.
      paint.reset();
      paint.setStyle(Paint.Style.FILL);
      sourceRect.set(0, 0, lockOverlayBitmap.getWidth(), lockOverlayBitmap.getHeight());
      positionLabel(room, lockOverlayBitmap);
      canvas.drawBitmap(lockOverlayBitmap, sourceRect, destRect, paint);
    }
  }

  /**
   * Converts grid position and size to pixels using the geometry from the last onDraw, allocating
   * a new Rect each call; 100 pixel cells, margin 52 and a room at x 2 of width 3 give left 252
   * and right 552.
   */
  private Rect getRoomRect(Room room) {
    Rect roomRect = new Rect();
    roomRect.left = leftMargin + cellWidth * room.getX();
    roomRect.right = roomRect.left + cellWidth * room.getWidth();
    roomRect.top = cellHeight * room.getY();
    roomRect.bottom = roomRect.top + cellHeight * room.getHeight();
    return roomRect;
  }
  
  /**
   * The longer side of the bitmap is set to half a cell, or one and a half cells for a grand boss,
   * and the other side scaled to keep the aspect ratio; 100 pixel cells and a 64 by 48 skull give
   * 50 by 37. The rect is centered on the room's middle, so a room at x 2 of width 3 centers at
   * 350 plus the margin.
   */
  private void positionIcon(Room room, Bitmap bitmap) {
    int maxBitmapSize = 0;
    if (room.getChallenge().isGrandBoss())
      maxBitmapSize = cellWidth * 3 / 2;
    else
      maxBitmapSize = cellWidth / 2; 
    int newWidth, newHeight;
    if (bitmap.getWidth() > bitmap.getHeight()) {
      newWidth = maxBitmapSize;
      newHeight = maxBitmapSize * bitmap.getHeight() / bitmap.getWidth();
    }
    else {
      newWidth = maxBitmapSize * bitmap.getWidth() / bitmap.getHeight();
      newHeight = maxBitmapSize;
    }

    int centerX = (int) (cellWidth * (room.getX() + room.getWidth() / 2d) + leftMargin);
    int centerY = (int) (cellHeight * (room.getY() + room.getHeight() / 2d));
    destRect.left = centerX - newWidth / 2;
    destRect.right = centerX + newWidth / 2;
    destRect.top = centerY - newHeight / 2;
    destRect.bottom = centerY + newHeight / 2;
  }  
  
  /** positions a label bitmap in the room's bottom-right cell */
  private void positionLabel(Room room, Bitmap bitmap) {
    // Sizing matches positionIcon except that a grand boss caps at one cell; the center sits half
    // a cell in from the room's right and bottom edges, so x 2 of width 3 with 100 pixel cells
    // gives 450 plus the margin.
    int maxBitmapSize = 0;
    if (room.getChallenge().isGrandBoss())
      maxBitmapSize = cellWidth;
    else
      maxBitmapSize = cellWidth / 2;
    int newWidth, newHeight;
    if (bitmap.getWidth() > bitmap.getHeight()) {
      newWidth = maxBitmapSize;
      newHeight = maxBitmapSize * bitmap.getHeight() / bitmap.getWidth();
    }
    else {
      newWidth = maxBitmapSize * bitmap.getWidth() / bitmap.getHeight();
      newHeight = maxBitmapSize;
    }

    int centerX = (int) (cellWidth * (room.getX() + room.getWidth() - 0.5) + leftMargin);
    int centerY = (int) (cellHeight * (room.getY() + room.getHeight() - 0.5));
    destRect.left = centerX - newWidth / 2;
    destRect.right = centerX + newWidth / 2;
    destRect.top = centerY - newHeight / 2;
    destRect.bottom = centerY + newHeight / 2;
  }  

  private void drawDoor(Canvas canvas, Paint paint, Door door) {
    Bitmap bitmap = getDoorBitmap(door);
    // The whole door bitmap is stretched into the rect positionDoor computes.
    sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    positionDoor(door);
    canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
  }

  private void positionDoor(Door door) {
    // A door sits on a grid line: a vertical door spans one cell down from its point and straddles
    // the line at the width that keeps the bitmap's aspect ratio at one cell tall, so a 20 by 100
    // bitmap with 100 pixel cells spans 10 pixels each side. Horizontal doors follow the same rule
    // turned sideways.
    int x = door.getX()*cellWidth + leftMargin;
    int y = door.getY()*cellHeight;
    if (door.isVertical()) {
      int thick = cellHeight;
      int radius = (int) ((double)getDoorBitmap(door).getWidth()/getDoorBitmap(door).getHeight()*cellHeight/2);
      destRect.left = x - radius;
      destRect.right = x + radius;
      destRect.top = y;
      destRect.bottom = y+thick;
    } else {
      int thick = cellWidth;
      int radius = (int) ((double)getDoorBitmap(door).getHeight()/getDoorBitmap(door).getWidth()*cellWidth/2);
      destRect.top = y - radius;
      destRect.bottom = y + radius;
      destRect.left = x;
      destRect.right = x+thick;
    }
  }

  private void positionWall(Room room, int gx, int gy, boolean isVertical) {
    // Same layout as positionDoor for one wall segment at grid point gx, gy, taking the aspect
    // ratio from the room's wall bitmap.
    int x = gx*cellWidth + leftMargin;
    int y = gy*cellHeight;

    if (isVertical) {
      int radius = (int) ((double)getVerticalWallBitmap(room).getWidth()/getVerticalWallBitmap(room).getHeight()*cellHeight/2);
      destRect.left = x - radius;
      destRect.right = x + radius;
      destRect.top = y;
      destRect.bottom = y+cellHeight;
    }
    else {
      int radius = (int) ((double)getHorizontalWallBitmap(room).getHeight()/getHorizontalWallBitmap(room).getWidth()*cellWidth/2);
      destRect.top = y - radius;
      destRect.bottom = y + radius;
      destRect.left = x;
      destRect.right = x+cellWidth;
    }
  }

  /** true if the x,y coords inside given room */
  private boolean roomContains(Room room, int x, int y) {
    Rect roomRect = getRoomRect(room);
    // Rect.contains includes the left and top edges but not the right and bottom, so a point on an
    // edge shared by two rooms belongs to the room to its right or below.
    return roomRect.contains(x, y);
  }

  /** finds room at given x,y coords or null if not in room */
  final Room findRoomAt(int x, int y) {
    // Returns the first room in plan order whose rectangle holds the point, or null, using the
    // geometry from the last draw.
    Room room = null;
    for (Room k : floorPlan.getRooms()) {
      if (roomContains(k, x, y)) {
        room = k;
        break;
      }
    }
    return room;
  }
  
  /** user requested door editing */
  public void turnOnDoorEditing() {
    // Throws unless StringUtil.isRestrictedRegion returns true; the info layout's selection is
    // then cleared, so setInfoLayout must have been called first.
    if (!StringUtil.isRestrictedRegion())
      throw new IllegalArgumentException("SwMultiroomCastleView turnOnDoorEditing with no test phone");
    this.doorEditing = true;
    infoLayout.setSelectedRoom(null);
  }
  
  /** user ended door editing */
  public void turnOffDoorEditing() {
    this.doorEditing = false;
  }
  
  /** converts x,y passed in to grid coordinates */
  private float[] toGridCoords(int x, int y) {
    // Inverse of the grid-to-pixel mapping, keeping fractions: with margin 52 and 100 pixel cells,
    // x 352 maps to 3.0.
    float[] r = {0, 0};
    r[0] = (float) (x - leftMargin)/cellWidth;
    r[1] = (float) y/cellHeight;
    return r;
  }
  
  /** called when the user clicked on a given x,y coordinate: toggles the door on the closest wall */
  final void handleTouch(int x, int y) 
  {
    Room room = findRoomAt(x, y);
    // Touches outside every room do nothing.
    if (room != null) {
      Rect roomRect = getRoomRect(room);
      int l = Math.abs(x - roomRect.left);
      int r = Math.abs(x - roomRect.right);
      int t = Math.abs(y - roomRect.top);
      int b = Math.abs(y - roomRect.bottom);

      //check which side was closest
      SlideDirection movement = SlideDirection.FROM_LEFT;
      int min = l;
      if (r < min) { movement = SlideDirection.FROM_RIGHT; min = r; }
      if (t < min) { movement = SlideDirection.FROM_TOP; min = t; }
      if (b < min) { movement = SlideDirection.FROM_BOTTOM; }
  
      boolean vert;
      float[] g = toGridCoords(x, y);
      // The floored cell keeps the touch's position along the chosen wall, while the switch snaps
      // the other coordinate to the room's edge line; with zero margin and 100 pixel cells, a
      // touch at 210, 250 in a 3 by 2 room at 2, 1 is 10 from the left edge and toggles the
      // vertical door at grid point 2, 2.
      int gx = (int) Math.floor(g[0]);
      int gy = (int) Math.floor(g[1]);
  
      switch (movement) {
      case FROM_LEFT: 
        vert = true;
        gx = room.getX(); 
        break;
      case FROM_RIGHT:
        vert = true;
        gx = room.getX() + room.getWidth();
        break;
      case FROM_TOP:
        vert = false;
        gy = room.getY();
        break;
      case FROM_BOTTOM: 
        vert = false;
        gy = room.getY() + room.getHeight();
        break;
      // movement only ever holds one of the four cases above; this branch lets vert count as
      // assigned on every path.
      default: 
        throw new RuntimeException("point in room not closest to any side? "
            + "x:" + gx + " y: " + gy + " room: " + room);
      }
  
      //check whether we need to add/remove this door
      Door door = floorPlan.findDoor(gx, gy, vert);
      if (door == null)
        floorPlan.addDoor(gx, gy, vert);
      else
        floorPlan.removeDoor(door);
  
      // Requires infoLayout to have been set.
      infoLayout.closeAllDoors();
    }
  }



}
