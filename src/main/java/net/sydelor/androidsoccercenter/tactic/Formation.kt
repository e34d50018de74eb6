/*
 * Pairs a uniform identifier with the player locations of a formation.
 */
package net.sydelor.androidsoccercenter.tactic

data class Formation(var uniform: String, var locations: List<Location>)
