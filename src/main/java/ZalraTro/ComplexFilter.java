/*
 * Joins named single filters into one query condition in the order they were added, putting the
 * word chosen by each filter's operand before it. A name table gives lookup by name, and
 * SetSingleFilter forwards new text to the named filter.
 */
package ZalraTro;

import java.util.ArrayList;
import java.util.Hashtable;

public class ComplexFilter {
    
    private Hashtable NameTable = null;
    private ArrayList Filters = null;
    
    static final int Op_None = -1;
    static final int Op_And  = 0;
    static final int Op_Or   = 1;
    
    public ComplexFilter() {
        Filters = new ArrayList();
        NameTable = new Hashtable();
    }

    /**
     * A repeated name replaces the table entry, but the list keeps both, so both are still joined.
     */
    public void AddSingleFilter(String Name, ISingleFilter Filter) {
        NameTable.put(Name, Filter);
        Filters.add(Filter);
    }
    
    public ISingleFilter GetSingleFilter(String Name) {
        return (ISingleFilter) NameTable.get(Name);
    }
    
    public void SetSingleFilter(String Name, String Filter) {
        ISingleFilter SingleFilter;
        
        SingleFilter = (ISingleFilter) NameTable.get(Name);
        if (SingleFilter != null)
            SingleFilter.SetFilter(Filter);
    }
    
    protected String GetOpStr(ISingleFilter s) {
        switch (s.GetOperand()) {
        case Op_And:    return " and ";
        case Op_Or:     return " or ";
        }
        return "";
    }
    
    public String GetFilter() {
        int FilterCount = 0;
        StringBuilder Builder = new StringBuilder();
        String SingleFilter;
        
        for(ISingleFilter Filter: (ArrayList<ISingleFilter>) Filters) {
            SingleFilter = Filter.GetFilter();
            if (SingleFilter.length() > 0) {
                FilterCount++;
                // The first non-empty part gets no operator word, so (a) with And, then (b) with
                // Or, gives (a) or (b).
                if (Builder.length() > 0)
                    Builder.append(GetOpStr(Filter));
                Builder.append(Filter.GetFilter());
            }
        }
        // More than one part is wrapped as ((a) or (b)), while a single part stays as it is.
        if (Builder.length() > 0 && FilterCount > 1) {
            Builder.insert(0, "(");
            Builder.append(")");
        }
        return Builder.toString();
    }
}
