package standin;

/** The stand-in's endpoints of one area (see StandInServer). */
class ServicesApi {
    static void register(StandInServer s) {
    }
}
