package org.renvonor.app.bean;

/**
 * Base of the beans that travel as Serializable intent extras.
 */
public abstract class Entity extends Base {
}
