// Stand-in for the host program's API (RIS_View): a map rectangle, only handed through.
package RIS_View;

public class CRect
{
}
