/**
 * Vibrates the display of AppHost.fw for the given period.
 */
class Lib_vibra {
    public static void vibrate(int period) {
        AppHost.fw.display.vibrate(period);
    }
}
