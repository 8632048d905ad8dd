/*
 * Maps symbol names to Values case-insensitively by lowercasing every key on store, lookup and
 * removal.
 */
package com.belmebex.util.jparser;

import java.util.Hashtable;

// holds a name value symbol table.

public class SymbolTable {
    private Hashtable symbolTable = new Hashtable();
    /**
     * Marks a name registered by addSymbol without a value, so findSymbol reports it while
     * getValue returns null.
     */
    private static final Object NO_VALUE = new Object();

    SymbolTable() {
    }

    public void addSymbol(String Symbol) {
        symbolTable.put(Symbol.toLowerCase(),NO_VALUE);
    }

    /**
     * Hashtable rejects null, so a null Val throws NullPointerException.
     */
    public void setValue(String Symbol,Value Val) {
        symbolTable.put(Symbol.toLowerCase(),Val);
    }

    public Value getValue(String symbol) {
        Object val = symbolTable.get(symbol.toLowerCase());
        return (val instanceof Value) ? (Value)val : null;
    }

    boolean findSymbol(String Symbol) {
        return symbolTable.containsKey(Symbol.toLowerCase());
    }

    void removeAllSymbols() {
        symbolTable.clear();
    }

    void deleteSymbol(String Symbol) {
        symbolTable.remove(Symbol.toLowerCase());
    }
}
