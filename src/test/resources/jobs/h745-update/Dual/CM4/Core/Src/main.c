int main(void)
{
  /* CM4 */
  while (1) {}
}
