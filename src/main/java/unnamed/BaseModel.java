/*
 * Builds models from parallel arrays of field names and string values. The constructor passes each
 * non-empty pair to the overridable deserializeField chain, then initDeserialize2 checks the id
 * and calls addToLocalDb2, which a subclass must override or construction throws. Identity rests
 * on the id, since equals, hashCode, toString and getLabel all go through it.
 */
package unnamed;

public class BaseModel {
    private static Logger log = new Logger(BaseModel.class);
    protected Uid id;
    protected int version;
    private boolean noPersist = false;

    protected BaseModel() {
    }

    /**
     * values must be at least as long as fields. A pair whose value is empty is skipped, and a
     * pair no override handles is only logged. Subclass field initializers run after this
     * constructor returns, so a field set in deserializeField that also has an initializer ends up
     * with the initializer's value.
     */
    protected BaseModel(String[] fields, String[] values) {
        for (int i = 0; i < fields.length; ++i) {
            try {
                if (!StringUtil.isEmptyString(values[i])) {
                    if (!deserializeField(fields[i], values[i])) {
                        log.h("No deserialize for " + fields[i] + " = " + values[i]);
                    }
                }
            }
            catch (NumberFormatException e) {
                // Only a NumberFormatException, such as from parsing a non-numeric "v" value, is
                // caught here; the loop then goes on with the next field.
                log.h("Could not deserialize " + fields[i] + " = " + values[i] + ": " + e);
            }
        }
        initDeserialize2();
    }

    public boolean isNoPersist() {
        return noPersist;
    }

    /**
     * Returns false for any name other than "id" and "v", so an override can try its own keys
     * after calling this one.
     */
    protected boolean deserializeField(String name, String value) {
        boolean ok = true;
        if (name.equals("id")) {
            id = Uid.fromLabel(value);
        }
        else if (name.equals("v")) {
            version = Integer.parseInt(value);
        }
        else {
            ok = false;
        }
        return ok;
    }

    /**
     * Runs once at the end of the field constructor; with assertions enabled, a missing "id" field
     * stops construction here.
     */
    protected void initDeserialize2() {
        assert id != null : "initDeserialize() id = null";
        addToLocalDb2();
    }

    public void addToLocalDb2() {
        throw new RuntimeException("addToLocalDb() must be overriden");
    }

    public final Uid getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Two models are equal only if their runtime classes are the same and their ids are equal or
     * both null. This agrees with hashCode, which gives 0 for a null id.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals;

        if (this == obj) {
            equals = true;
        }
        else {
            if (obj == null) {
                equals = false;
            }
            else {
                if (this.getClass() != obj.getClass()) {
                    equals = false;
                }
                else {
                    BaseModel other = (BaseModel) obj;
                    if (id == null) {
                        if (other.id != null) {
                            equals = false;
                        }
                        else {
                            equals = true;
                        }
                    }
                    else {
                        if (!id.equals(other.id)) {
                            equals = false;
                        }
                        else {
                            equals = true;
                        }
                    }
                }
            }
        }

        return equals;
    }

    @Override
    public String toString() {
        // toString and getLabel need id to be set; with a null id they throw NullPointerException.
        return id.toString();
    }

    public String getLabel() {
        return id.getLabel();
    }
}
