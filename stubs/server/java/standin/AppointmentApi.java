package standin;

/** The stand-in's endpoints of one area (see StandInServer): bookings of the five types. */
class AppointmentApi {
    static void register(StandInServer s) {
        // The five booking forms: Doctor, Examination, Housekeeping, LabourMarket, PensionCenter.
        s.route("POST", "api/Appointment/{type}/Create/{user}",
                r -> StandInServer.book(r.path.get("type"), r.path.get("user"), r, ""));
    }
}
