/*
 * The four player positions, each shown by its name as label text.
 */
package net.sydelor.androidsoccercenter.player

enum class Position {

    FW,
    MF,
    DF,
    GK
}
