package standin.server;

/** Stand-in for the passport SDK's server: the paths its jobs call. */
final class PassportRoutes implements StandInServer.Routes {

  @Override
  public StandInServer.Answer answer(StandInServer.Request request) {
    return null;
  }
}
