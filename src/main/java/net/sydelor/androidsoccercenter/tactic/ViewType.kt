/*
 * Two named view variants, UNIFORM and CARD, with no data on either.
 */
package net.sydelor.androidsoccercenter.tactic

enum class ViewType {
    UNIFORM,
    CARD,
}
