package standin;

/** The stand-in's endpoints of one area (see StandInServer). */
class MemberApi {
    static void register(StandInServer s) {
    }
}
