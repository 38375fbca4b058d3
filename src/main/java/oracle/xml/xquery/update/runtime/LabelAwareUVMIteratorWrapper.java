/*
 * Replays a stream of UVM instructions so execution can jump back to labels it has already passed.
 * Input is buffered into linked chunks, each opened by a set-label instruction, and the label map
 * points each label at its chunk. Anything read before the first set-label is passed through
 * without being buffered. next() serves buffered chunks in order and reads new input only past the
 * last one. gotoLabel() reads ahead until the label is known, then rewinds to the start of its
 * chunk.
 */
package oracle.xml.xquery.update.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.Label;
import oracle.xml.xquery.update.compiler.LabelAwareUVMIterator;
import oracle.xml.xquery.update.compiler.SetLabel;
import oracle.xml.xquery.update.compiler.UVMIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class LabelAwareUVMIteratorWrapper implements LabelAwareUVMIterator
{
  /**
   * A buffered run of instructions led by one set-label, with a token-iterator cache private to
   * that run.
   */
  private static class Chunk
  {
    List<Instruction> m_instructions = new ArrayList<Instruction>();
    Chunk m_next;
    Map<ExpressionHandle,TokenIterator> m_tiCache = new HashMap<ExpressionHandle,TokenIterator>();
  }
 
  private UVMIterator m_input;
  // maps Label -> Chunk
  private Map<Label,Chunk> m_labelChunkMap = new HashMap<Label,Chunk>();

  private Chunk m_currentChunk;
  private int m_currentPC;
  
  public LabelAwareUVMIteratorWrapper(UVMIterator input)
  {
    m_input = input;
    m_currentChunk = null;
    m_currentPC = 0;
  }
  public Instruction next() throws XQueryException
  {
    if (m_currentChunk != null)
    {
      if (m_currentPC < m_currentChunk.m_instructions.size())
      {
        final Instruction instruction = m_currentChunk.m_instructions.get(m_currentPC++);
        manageLabelMap(instruction);
        return instruction;
      }
      // Each chunk holds at least its set-label, so the recursive call returns at once.
      if (m_currentChunk.m_next != null)
      {
        m_currentChunk = m_currentChunk.m_next;
        m_currentPC = 0;
        return this.next();
      }
    }
    final Instruction instruction = m_input.next();
    performChunking(instruction);
    manageLabelMap(instruction);
    return instruction;
  }
  public void gotoLabel(Label label) throws XQueryException
  {
    // With input SETLABEL L1, A, SETLABEL L2, a call to gotoLabel(L2) reads L1, A and L2 before
    // the map holds L2; a null from next() means the input ended first.
    while (!m_labelChunkMap.containsKey(label))
    {
      final Instruction instruction = this.next();
      if (instruction == null)
      {
        throw new IllegalStateException("Label: " + label + " not found");
      }
    }
    m_currentChunk = m_labelChunkMap.get(label);
    // Position 0 makes next() return the set-label itself.
    m_currentPC = 0;
  }
  /**
   * Returns the chunk-specific ExpressionHandle->TokenIterator
   * cache.
   * Returns null if the cursor is not yet active
   * @return the chunk-specific ExpressionHandle->TokenIterator cache, or null
   */
  public Map<ExpressionHandle,TokenIterator> getTokenIteratorCache()
  {
    return (m_currentChunk == null) ? null : m_currentChunk.m_tiCache;
  }

  private void performChunking(final Instruction instruction)
  {
    if (instruction != null)
    {
      // kind 15 is a set-label instruction; each one starts a new chunk
      if (instruction.getInstructionKind() == Instruction.SETLABEL)
      {
        final SetLabel setLabelInstruction = (SetLabel)instruction;
        final Chunk newChunk = new Chunk();
        if (m_currentChunk != null)
        {
          m_currentChunk.m_next = newChunk;
        }
        m_currentChunk = newChunk;
        m_currentPC = 0;
      }
      if (m_currentChunk != null)
      {
        m_currentChunk.m_instructions.add(instruction);
        // Keeps the cursor at the chunk's end, so the next call reads input instead of replaying.
        m_currentPC++;
      }
    }
  }
  private void manageLabelMap(final Instruction instruction)
  {
    if (instruction != null)
    {
      switch (instruction.getInstructionKind())
      {
        case Instruction.SETLABEL:
          final SetLabel setLabel  = (SetLabel)instruction;
          // Replaying a set-label stores its own chunk again, so the map holds the chunk most
          // recently passed for that label.
          m_labelChunkMap.put(setLabel.getLabel(), m_currentChunk);
          break;
        default:
          break;
      }
    }
  }
}
