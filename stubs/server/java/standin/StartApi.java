package standin;

/** The stand-in's endpoints of one area (see StandInServer). */
class StartApi {
    static void register(StandInServer s) {
    }
}
