package valletor.game.dianjinofferwall;

/**
 * Tree node tied to the SolverThread that created it. A new node has no links, key 0 and color
 * 2 (red).
 */
final class Node{
	final SolverThread owner;
	public int color;
	public Node parent;
	public Node left;
	public Node right;
	public int key;
	Node(SolverThread owner){
		this.owner = owner;
		parent = null;
		left = null;
		right = null;
		key = 0;
		color = 2;
	}
}
