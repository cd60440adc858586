package standin;

/** The stand-in's endpoints of one area (see StandInServer). */
class SmartApi {
    static void register(StandInServer s) {
    }
}
