package games.my.mrgs.billing.internal.mygames;

/**
 * A product of the MyGames store, as PurchaseRequest carries it. Nothing reads a member of it.
 */
public class MyGamesProduct {
}
