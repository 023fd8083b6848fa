/*
 * A function object whose constructor-fixed integer picks one of several branches each time it is
 * invoked. Some branches rebuild objects from positional lists by casting each element, and they
 * pass entries that are neither false nor null through decoder functions held in fields of f0_2
 * and g0_2. Other branches handle callback results by logging errors, notifying a listener list
 * under a lock, or returning fixed values. No instance state exists beyond that integer.
 */
package h4

import android.util.Log

import e3.s0_2
import e3.w0_2

import nk.u0_2

/**
 * Shared function object; [a] selects which restore step or callback [invoke] runs.
 */
class b0_2(@JvmField val a: Int) : (Any?) -> Any? {
  /**
   * The receiver is discarded, so only a affects behaviour.
   */
  constructor(receiver: Any?, a: Int) : this(a)

  override fun invoke(message: Any?): Any? {
    when (a) {
      0 -> {
        // A null message fails the !! check with a NullPointerException.
        return q0_2((message as String?)!!)
      }
      1 -> {
        // Element 1 is decoded only when it is neither false nor null, so ["x", false] yields
        // l_2("x", null).
        return (message as List<Any?>).let {
          l_2(
            (it[0] as String?)!!,
            it[1].let { value ->
              if (value == false || value == null) null else (f0_2.i.c as (Any?) -> Any?).invoke(value) as n0_2
            }
          )
        }
      }
      2 -> {
        return (message as List<Any?>).let {
          // These reads are evaluated and discarded; on the JVM a read can trigger initialization
          // of the owning class before construction.
          v4.o_2.b
          t4.q_2.c
          t4.i_2.c
          // The list needs at least nine elements. Element 6 is forced non-null after decoding, so
          // false or null there throws, unlike indices 3, 4, 5 and 8.
          v_2(
            (it[0] as t4.k?)!!.a,
            (it[1] as t4.m_2?)!!.a,
            (it[2]?.let { value -> f0_2.q.b.invoke(value) } as v4.o_2?)!!.a_4,
            it[3].let { value ->
              if (value == false || value == null) null else (f0_2.l.c as (Any?) -> Any?).invoke(value) as t4.q_2
            },
            it[4].let { value ->
              if (value == false || value == null) null else (g0_2.a.c as (Any?) -> Any?).invoke(value) as x_2
            },
            it[5].let { value ->
              if (value == false || value == null) null else (f0_2.u.c as (Any?) -> Any?).invoke(value) as t4.i_2
            },
            it[6].let { value ->
              if (value == false || value == null) null else (g0_2.b.c as (Any?) -> Any?).invoke(value) as t4.e_2
            }!!.a,
            (it[7] as t4.d_2?)!!.a,
            it[8].let { value ->
              if (value == false || value == null) null else (g0_2.c.c as (Any?) -> Any?).invoke(value) as t4.s_2
            }
          )
        }
      }
      3 -> {
        return (message as List<Any?>).let {
          e3.w_2.n
          v4.o_2.b
          l4.e0_2.b
          p4.c_2.c
          w0_2.d
          // At indices 0 and 11, false becomes e3.w_2(e3.w_2.m), an Int goes through s0_2.c, and
          // null throws. Index 5 is not read, and null is passed in its place.
          h0_2(
            it[0]?.let { value ->
              if (value == false) e3.w_2(e3.w_2.m) else e3.w_2(s0_2.c(value as Int))
            }!!.a,
            (it[1]?.let { value -> f0_2.q.b.invoke(value) } as v4.o_2?)!!.a_4,
            it[2].let { value ->
              if (value == false || value == null) null else (f0_2.m.c as (Any?) -> Any?).invoke(value) as l4.e0_2
            },
            it[3] as l4.y_2?,
            it[4] as l4.z_2?,
            null,
            it[6] as String?,
            (it[7]?.let { value -> f0_2.q.b.invoke(value) } as v4.o_2?)!!.a_4,
            it[8].let { value ->
              if (value == false || value == null) null else (f0_2.n.c as (Any?) -> Any?).invoke(value) as t4.a_2
            },
            it[9].let { value ->
              if (value == false || value == null) null else (f0_2.k.c as (Any?) -> Any?).invoke(value) as t4.p_2
            },
            it[10].let { value ->
              if (value == false || value == null) null else (f0_2.s.c as (Any?) -> Any?).invoke(value) as p4.c_2
            },
            it[11]?.let { value ->
              if (value == false) e3.w_2(e3.w_2.m) else e3.w_2(s0_2.c(value as Int))
            }!!.a,
            it[12].let { value ->
              if (value == false || value == null) null else (f0_2.j.c as (Any?) -> Any?).invoke(value) as t4.l_2
            },
            it[13].let { value ->
              if (value == false || value == null) null else (f0_2.o.c as (Any?) -> Any?).invoke(value) as w0_2
            },
            49184
          )
        }
      }
      4 -> {
        return (message as List<Any>).let {
          // Element 1 must be a non-null k, but its value is not used.
          val booleanValue = (it[0] as Boolean?)!!
          (it[1] as k?)!!
          x_2(booleanValue)
        }
      }
      5 -> {
        // A message that is not an Int throws ClassCastException.
        return t4.e_2(message as Int)
      }
      6 -> {
        return (message as List<Any>).let {
          t4.s_2(
            (it[0] as t4.r_2?)!!.a,
            (it[1] as Boolean?)!!
          )
        }
      }
      // Cases 7 to 9 log only when the message's c is non-null, each under the IN_APP_PURCHASE
      // label, and then return Unit.
      7 -> {
        (message as jk.m0_2).c?.let {
          com.umeng.analytics.pro.a0_2.s("userSelectedalternativeBilling handler error: ", "IN_APP_PURCHASE", it)
        }
        return Unit
      }
      8 -> {
        (message as jk.m0_2).c?.let {
          com.umeng.analytics.pro.a0_2.s("onBillingServiceDisconnected handler error: ", "IN_APP_PURCHASE", it)
        }
        return Unit
      }
      9 -> {
        (message as jk.m0_2).c?.let {
          com.umeng.analytics.pro.a0_2.s("onPurchaseUpdated handler error: ", "IN_APP_PURCHASE", it)
        }
        return Unit
      }
      10 -> {
        // This only checks the type; a wrong type throws, and otherwise nothing happens.
        message as kk.g_2
        return Unit
      }
      // Only a failed Result is logged, using the exception's message.
      11 -> {
        (message as Result<*>).exceptionOrNull()?.let {
          Log.e("QuickActionsAndroid", "Failed to handle launch action: " + it.message)
        }
        return Unit
      }
      12 -> {
        // When b() is "x" and a() is "y", the result is "'x' y".
        return (message as l4.a0_2).let {
          "'${it.b()}' ${it.a()}"
        }
      }
      // Cases 13 to 16 check the message type, read a field in some cases, and return null.
      13 -> {
        message as Result<*>?
        return null
      }
      14 -> {
        message as Result<*>?
        nk.n0_2.h
        return null
      }
      15 -> {
        message as Result<*>?
        nk.q0_2.c
        return null
      }
      16 -> {
        message as Result<*>?
        u0_2.d
        return null
      }
      17 -> {
        // Returns true exactly when the message is null.
        return message == null
      }
      18 -> {
        // The outer cast is a safe cast, so a wk.f_2 that is not an rl.v_2 gives null, but a
        // different type fails the first cast.
        return (message as wk.f_2?) as? rl.v_2
      }
      19 -> {
        return u2.e_2(message as Map<*, *>?)
      }
      20 -> {
        return message
      }
      21 -> {
        // Listeners run while the lock on v2.l_2.c is held. The size is read once, so listeners
        // added during the loop are not called this round.
        synchronized(v2.l_2.c) {
          val listeners = v2.l_2.i
          val size = (listeners as Collection<*>).size
          for (index in 0 until size) {
            ((listeners as List<*>)[index] as (Any?) -> Any?).invoke(message)
          }
        }
        return Unit
      }
      22 -> {
        message as v2.j_2?
        v2.l_2.a
        return Unit
      }
      else -> {
        // Any other value of a expects a null message and returns z0.f_2.b.
        message as Void?
        return z0.f_2.b
      }
    }
  }
}
