package ZalraTro;

/**
 * An empty string from GetFilter leaves this part out of ComplexFilter's combined query.
 */
public interface ISingleFilter {
    
    // Sets the boolean operand
    public  void   SetOperand(int op);
    
    // Returns the boolean operand
    public  int    GetOperand();
    
    // Sets the filter for a single selection
    public  void   SetFilter(String Filter);
    
    // Returns a string with the filter to be used in queries
    public  String GetFilter();
}
