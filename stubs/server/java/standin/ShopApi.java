package standin;

/** The stand-in's endpoints of one area (see StandInServer). */
class ShopApi {
    static void register(StandInServer s) {
    }
}
