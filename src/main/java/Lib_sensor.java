// The touch screen: where the pointer went down, where it was dragged to, and 1 while it is held
class Lib_sensor {
  static int pressedX, pressedY, draggedX, draggedY, state;
  public static void init() {
    pressedX = pressedY = draggedX = draggedY = state = 0;
  }
  public static void pressed(int x, int y) {
    // Drag starts at the press point, so a plain tap gives equal press and drag positions.
    pressedX = draggedX = x;
    pressedY = draggedY = y;
    state = 1;
  }
  public static void dragged(int x, int y) {
    draggedX = x;
    draggedY = y;
  }
  public static void released() {
    // Coordinates are kept after release.
    state = 0;
  }
  public static int pointer_pressed_x() {
    return pressedX;
  }
  public static int pointer_pressed_y() {
    return pressedY;
  }
  public static int pointer_dragged_x() {
    return draggedX;
  }
  public static int pointer_dragged_y() {
    return draggedY;
  }
  public static int pointer_state() {
    return state;
  }
}
