// Stand-in for java-a11y's WCAG levels: the ones this project names.
package io.github.sridharbandi.util;

public enum Standard {
    WCAG2A,
    WCAG2AA,
    WCAG2AAA;
}
