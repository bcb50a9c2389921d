package unnamed;

/** The compositing part of an {@link AppearanceHolder}'s appearance. */
public class CompositingState
{
}
