package standin;

/** The stand-in's endpoints of one area (see StandInServer). */
class MedicalApi {
    static void register(StandInServer s) {
    }
}
