/*
 * Lists the analytics event kinds with the string each sends to the server, used as the "type"
 * field of dispatched events and matched against the pending-events list.
 */
package abbi.io.abbisdk;

public enum EventType {
  SESSION_STARTED("session_started"),
  SESSION_STOPPED("session_stopped"),
  APP_ENTERED_FG("app_entered_fg"),
  APP_ENTERED_BG("app_entered_bg"),
  PROMO_IMP("promo_imp"),
  PROMO_CLK("promo_clk"),
  STEP_IMP("step_imp"),
  STEP_CLK("step_clk"),
  GOAL("goal"),
  VIEW_TRANSITION("view_transition"),
  USERS("users"),
  OB_ITM_COMPLETED("ob_itm_completed");

  public final String value;

  EventType(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
