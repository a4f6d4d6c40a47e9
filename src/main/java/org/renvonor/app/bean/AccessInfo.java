package org.renvonor.app.bean;

/**
 * The sharing accounts' access data, as AppConfig hands it to the share screen.
 */
public class AccessInfo extends Entity {
}
