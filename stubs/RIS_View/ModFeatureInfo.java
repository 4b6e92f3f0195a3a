// Stand-in for the host program's API (RIS_View): a feature selection, only handed through.
package RIS_View;

public class ModFeatureInfo
{
}
