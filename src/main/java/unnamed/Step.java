/*
 * Step contracts: each has a label; targets add a locator type and value, titled targets a title,
 * toggles an enabled flag.
 */
package unnamed;

public interface Step {

  String NULL_TEXT = null;
  String EMPTY_TEXT = "";

  String label();

  interface Target extends Step {

    String getLocatorType();
    String getLocatorValue();
  }


  interface TitledTarget extends Target {

    String title();
  }


  interface ToggleStep extends Step {

    boolean isEnabled();
  }
}
