package standin;

/** The stand-in's endpoints of one area (see StandInServer). */
class AppointmentApi {
    static void register(StandInServer s) {
    }
}
