package standin;

/** The stand-in's endpoints of one area (see StandInServer). */
class NewsApi {
    static void register(StandInServer s) {
    }
}
