/*
 * Supplies a query condition that only counts while its linked menu item is selected, so a menu
 * entry can switch one part of a ComplexFilter on and off.
 */
package ZalraTro;

import javax.swing.JMenuItem;

public class OwnerFilter implements ISingleFilter {
    
    int Operand = ComplexFilter.Op_And;
    String Filter = "";
    JMenuItem OwnerItem = null;
    
    public OwnerFilter(String Filter, JMenuItem DestItem) {
        OwnerItem = DestItem;
        // A null or empty condition leaves Filter empty, while text such as a=1 is stored as
        // (a=1).
        if (Filter != null && Filter.length() > 0) {
            if (Filter.startsWith("(") && Filter.endsWith(")"))
                this.Filter = Filter;
            else
                this.Filter = "(" + Filter + ")";
        }
    }
    
    @Override
    public void SetOperand(int operand) {
        Operand = operand;
    }
    @Override
    public int GetOperand() {
        return Operand;
    }
    @Override
    public void SetFilter(String Filter) {}
    @Override
    public String GetFilter() {
        // With no item or an unselected one, this returns an empty string, which ComplexFilter
        // skips.
        if (OwnerItem != null && OwnerItem.isSelected())
            return Filter;
        else
            return "";
    }
}
