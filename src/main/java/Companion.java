/** The partner, held in Game.players[1]; Hero.chooseAction reads keys only for kind 5, so it idles. */
public class Companion extends Hero {
}
