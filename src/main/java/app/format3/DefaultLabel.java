/*
 * Declares no members of its own, so it behaves exactly as BaseFormatter.
 */
package app.format3;

import app.format2.BaseFormatter;

public class DefaultLabel extends BaseFormatter {

}
