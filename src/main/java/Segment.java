/**
 * One street segment: its street index, city index and point coordinates.
 */
public class Segment
{

	public short streetIndex;
	public short[] xCoords;
	public short[] yCoords;
	public short sortKey;
	public byte zoomLevel;
	public short rank;
	public byte cityIndex;
}
