package unnamed;

/** A joint of an actor's skeleton; the bowling actors keep theirs unposed. */
public class Joint
{
}
