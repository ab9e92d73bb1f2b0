/**
 * A named map entry with a type byte, owning its segments.
 */
public class Street
{
	public String name;
	public byte type;
	public Segment[] segments;

}
