// Stand-in for the host platform: see the class comment below.
package kd.bos.dataentity.entity;

/**
 * Stand-in for the host platform: multi-language text as the ORM layer hands it out.
 */
public class OrmLocaleValue extends LocaleString {

    private static final long serialVersionUID = 1L;
}
