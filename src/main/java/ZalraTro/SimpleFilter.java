/*
 * Holds a condition that GetFilter returns unchanged, whatever the state of the interface. Its
 * operand is None unless one is given.
 */
package ZalraTro;

public class SimpleFilter implements ISingleFilter {
    
    int Operand = ComplexFilter.Op_None;
    String Filter = "";
    
    public SimpleFilter() {}
    
    public SimpleFilter(String Filter) {
        if (Filter != null && Filter.length() > 0) {
            if (Filter.startsWith("(") && Filter.endsWith(")"))
                this.Filter = Filter;
            else
                this.Filter = "(" + Filter + ")";
        }
    }
    
    public SimpleFilter(int Operand, String Filter) {
    
        this(Filter);
        // The operand is set after this(Filter) has stored the wrapped text.
        SetOperand(Operand);
    }

    @Override
    public void SetOperand(int op) {
        Operand = op;
    }
    
    @Override
    public int GetOperand() {
        return Operand;
    }

    @Override
    public void SetFilter(String Filter) {
        // A null argument keeps the current text, and an empty one clears it. Other text is
        // wrapped unless it already starts with ( and ends with ), so x>2 becomes (x>2).
        if (Filter != null) {
            if (Filter.length() > 0) {
                if (Filter.startsWith("(") && Filter.endsWith(")"))
                    this.Filter = Filter;
                else
                    this.Filter = "(" + Filter + ")";
            } else
                this.Filter = "";
        }
    }
    
    @Override
    public String GetFilter() {
        return Filter;
    }
}
