/*
 * Propagates values between a node's operands, choosing the rule from the ordinal of hot.e. It
 * reports whether anything was written, although some branches return true no matter what.
 * updateIfChanged and isCovered are shared building blocks that write only when a value differs or
 * a check allows it.
 */
package app.storage;

import java.util.List;

import o5.e_2;

import app.model6.j_2;
import app.model6.m_2;

import q5.a_2;
import q5.i_2;

import app.router.c_2;
import app.router.l_2;
import app.router.n_2;

public class ConstraintHelper {

    /**
     * No write happens when wp.c already equals t; a null wp.c always goes on to A(t).
     */
    public static boolean updateIfChanged(i_2 wp, a_2 t){
        if (wp.c != null && wp.c.equals(t)){
            return false;
        }
        wp.A(t);
        return true;
    }

    public static boolean applyConstraint(n_2 ctx, l_2 hot){
        boolean update = false;
        c_2 env = ctx.f.e;

        // Ordinals without a case fall through to default and report no change.
        switch(hot.e.ordinal()){
            case 0: {
                i_2 wp = hot.f;
                q5.e_2 count = (q5.e_2) hot.F(0);
                // When wp.c.o() holds, count.f chooses the value: 0 delegates to count.z, 1 sets
                // a_2.c, any other number sets a_2.b. Each non-zero choice is pushed into wp.g and
                // reported as a change.
                if (wp.c.o()) {
                    if (count.f == 0) {
                        return count.z(env, wp);
                    } else if (count.f == 1) {
                        count.c = a_2.c;

                    } else {
                        count.c = a_2.b;
                    }
                    wp.g.C(count.c);
                    return true;
                }
                return count.z(env, wp);
            }

            case 6: {
                boolean result;
                // Both directions always run because z may write its argument; result keeps the
                // first outcome, so either call returning true gives true.
                if (hot.f.z(env, hot.F(0))) {
                    result = true;
                } else {
                    result = false;
                }


                if (hot.F(0).z(env, hot.f)) {
                    return true;
                } else {
                    return result;
                }
            }

            case 14: {
                boolean result;
                // The same two-way exchange runs here, between operands 1 and 0 instead of hot.f
                // and operand 0.
                if (hot.F(1).z(env, hot.F(0))) {
                    result = true;
                } else {
                    result = false;
                }


                if (hot.F(0).z(env, hot.F(1))) {
                    return true;
                } else {
                    return result;
                }
            }

            case 24: {
                // Operand 0 is checked against operand 2 as its container, and operand 1 is not
                // used.
                return isCovered(env, hot.F(0), hot.F(2));
            }

            case 18: {
                a_2 ck = (a_2) ((j_2) hot).j;
                i_2 wp = hot.f;
                a_2 c = wp.c;
                update = false;
                // ck is written into wp.g only when ck and c do not both pass o() with equal f()
                // values; this case reports true either way.
                if (ck.o() && c.o() && ck.f().equals(c.f())) {
                    update = true;
                }
                if (!update) {
                    wp.g.C(ck);
                }

                return true;
            }

            case 23: {
                return isCovered(env, hot.F(0), hot.f);

            }

            case 31: {
                m_2 gt = (m_2) hot;
                e_2 e = gt.k;
                n_2 subCtx = ctx.f.e.l(e);
                // Arguments are adjusted only when env finds a sub-context for e and its G() check
                // holds; otherwise update stays false.
                if (subCtx != null && subCtx.G()) {
                    // apply the declared argument types to the call's arguments, last to first
                    List<a_2> args = e.c;
                    // i and j step down together to align the last operands with the last
                    // arguments: with 3 operands and 2 arguments, operand 2 pairs with argument 1
                    // and operand 1 with argument 0, and operand 0 is left unchanged.
                    for (int i = gt.G() - 1, j = args.size() - 1; j >= 0; j--) {
                        a_2 targ = args.get(j);
                        q5.c_2 arg = gt.F(i--);
                        // Only operands passing B() whose value differs from the declared type get
                        // rewritten.
                        if (arg.B() && !targ.equals(arg.c)) {
                            arg.A(targ);
                            update = true;
                        }
                    }
                }

                return update;
            }

            case 39:
            case 40: {
                boolean updated = false;
                a_2 candidate = hot.f.c;

                // If hot.f.c fails p(), the first operand value that passes p() becomes the
                // candidate; when none does, the original stays.
                if (!candidate.p()) {
                    for (q5.c_2 opr : hot.g) {
                        if (opr.c.p()) {
                            candidate = opr.c;
                            break;
                        }
                    }
                }
                updated = updateIfChanged(hot.f, candidate);

                // The loop visits every operand instead of stopping at the first change, so all of
                // them end up with the candidate.
                for (int i = 0; i < hot.G(); i++) {
                    if (updateIfChanged((i_2) hot.F(i), candidate)) {
                        updated = true;
                    }
                }
                return updated;
            }

            default: return false;
        }
    }

    // both checks always run, since each one may update its argument
    public static boolean isCovered(c_2 env, q5.c_2 contained, q5.c_2 container){
        // Each side counts as false, without a call, when its value already passes p(); the second
        // call wraps the container's value in a_2.b_2.
        return (container.c.p() ? false : container.y(env, contained.c.c()))
                | (contained.c.p() ? false : contained.y(env, new a_2.b_2(container.c)));
    }
}
