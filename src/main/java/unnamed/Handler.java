package unnamed;

/** The controller a {@link MainScreen} may hand its events to. */
public class Handler
{
}
