/*
 * Six player ratings, each defaulting to 50. average sums them as Int and divides as Double, so
 * the defaults give 50.0.
 */
package net.sydelor.androidsoccercenter.player

data class Stat(
        var speed: Int = 50,
        var shoot: Int = 50,
        var pass: Int = 50,
        var dribble: Int = 50,
        var defense: Int = 50,
        var physical: Int = 50) {

    fun average(): Double {
        return (speed + shoot + pass + dribble + defense + physical).toDouble() / 6
    }
}
