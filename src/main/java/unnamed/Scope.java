/*
 * Declares a chain of lookup scopes: resolve checks a node's own lookup result first and falls
 * back to its parent, yielding Sheet.Value.MISSING past the root.
 */
package unnamed;

public interface Scope extends Node.Entry {
Scope NULL_SCOPE = null;

 Sheet.Value resolve(String key);

 Lookup.Result getLookup();

 Scope getParent();

 interface Visitor<T> {

  T visitRow(Table.Row row);

  T visitSheet(Sheet sheet);

  /**
   * Implements the raw Visitor type, so both visit methods return Object; each returns its
   * argument unchanged, typed as a Scope.
   */
  enum VisitorImpl implements Visitor {
   INSTANCE;

   public Scope asScopeFromRow(Table.Row row) {
    return row;
   }

   public Scope asScopeFromSheet(Sheet sheet) {
    return sheet;
   }

   @Override
   public Object visitRow(Table.Row row) {
    return asScopeFromRow(row);
   }

   @Override
   public Object visitSheet(Sheet sheet) {
    return asScopeFromSheet(sheet);
   }

  }
 }


 abstract class ScopeBase extends Node.BaseEntry implements Scope {

  // Looks the key up here first, then walks up the parent chain
  @Override
  public Sheet.Value resolve(String key) {
   Lookup.Result result = getLookup().filter(Keys.of(key));
   if (result.isEmpty()) {
    Scope parent = getParent();
    if (parent == null) {
     return Sheet.Value.MISSING;
    }
    return parent.resolve(key);
   }
   return result.first();
  }
 }


 boolean isLeaf();

 <T> T accept(Visitor<T> visitor);

}
