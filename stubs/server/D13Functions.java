package server;

/**
 * Stand-in for the app server's functions behind the task screens of apps 16 to 19 (Details16,
 * Details17, Details18, Details19): computed from the request and the stored tasks and masters.
 */
final class D13Functions {

    private D13Functions() {
    }

    static void register(ReplacementServer s) {
        // Details18's appointment save (its table kind): stored onto the task like the other queued saves
        s.fun("saveRVApt", req -> CoreFunctions.store(s, req));
        // Details16's reject reasons: the PRI master (ptype > name > stype) in "app16PRI"
        s.fun("app16GetPRI", req -> s.list("app16PRI"));
    }
}
