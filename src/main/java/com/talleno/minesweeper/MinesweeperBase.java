/*
 * Empty abstract base class with package visibility and no members.
 */
package com.talleno.minesweeper;

abstract class MinesweeperBase
{
}
