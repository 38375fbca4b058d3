/*
 * Checks that two identity constraints differing only in their key-type name are not equal.
 */
package oracle.xml.xquery.constraints;

import static org.junit.Assert.assertFalse;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.tokens.BasicTokenFactory;

import org.junit.Test;

public class IdentityConstraintTest {

    private static final BasicTokenFactory TF = BasicTokenFactory.INSTANCE;

    /**
     * Builds a constraint named t whose single field is the attribute step id; only the key-type
     * QName changes between calls.
     */
    private static IdentityConstraint key(String keyType) {
        Set<List<IdentityConstraint.PathStep>> fields = Collections.singleton(
            Collections.singletonList(IdentityConstraint.PathStep.createAttributeStep(TF.createQName("id"))));
        return new IdentityConstraint(TF.createQName("t"), null, fields, TF.createQName(keyType), true, false);
    }

    @Test
    public void keyTypeTakesPartInEqualsAsInHashCode() {
        // Equal constraints must hash alike; these hash apart, so they must not be equal.
        assertFalse(key("k1").equals(key("k2")));
    }
}
