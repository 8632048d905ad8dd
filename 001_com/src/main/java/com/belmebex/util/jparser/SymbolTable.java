package com.belmebex.util.jparser;

import java.util.Hashtable;

// holds a name value symbol table.

public class SymbolTable {
    private Hashtable symbolTable = new Hashtable();

    SymbolTable() {
    }

    public void addSymbol(String Symbol) {
        symbolTable.put(Symbol.toLowerCase(),null);
    }

    public void setValue(String Symbol,Value Val) {
        symbolTable.put(Symbol.toLowerCase(),Val);
    }

    public Value getValue(String symbol) {
        return (Value)symbolTable.get(symbol.toLowerCase());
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
