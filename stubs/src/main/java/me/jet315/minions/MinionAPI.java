// Stand-in for JetsMinions' API class: this project only checks that it is present.
package me.jet315.minions;

public class MinionAPI {
}
